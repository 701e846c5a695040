package com.rj.huangli.home.calendar.model

import java.util.Calendar

/** A card of the calendar tab's list that shows the date selected in the month view. */
open class CalendarCardItem(var selectedDate: Calendar?)
