package com.rj.huangli.home.calendar.model

import java.util.Calendar

/** The fortune card of the selected date. */
class FortuneCardItem(selectedDate: Calendar?) : CalendarCardItem(selectedDate)
