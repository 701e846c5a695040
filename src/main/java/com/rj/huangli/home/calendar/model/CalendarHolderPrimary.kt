/*
 * A subclass of CalendarHolder that adds nothing and passes its calendar straight up.
 */
package com.rj.huangli.home.calendar.model

import java.util.Calendar

class CalendarHolderPrimary (calendar: Calendar?): CalendarHolder(calendar) {
}
