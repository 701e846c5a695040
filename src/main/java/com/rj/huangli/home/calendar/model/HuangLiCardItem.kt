package com.rj.huangli.home.calendar.model

import java.util.Calendar

/** The almanac card: lunar date, yi/ji and festivals of the selected date. */
class HuangLiCardItem(selectedDate: Calendar?) : CalendarCardItem(selectedDate)
