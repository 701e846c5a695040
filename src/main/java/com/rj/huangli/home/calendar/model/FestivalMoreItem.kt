package com.rj.huangli.home.calendar.model

/** The "more festivals" row under the festival card. */
class FestivalMoreItem
