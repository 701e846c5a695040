/*
 * An open base type carrying one nullable Calendar that can be replaced after construction.
 */
package com.rj.huangli.home.calendar.model

import java.util.Calendar

open class CalendarHolder (var calendar: Calendar?)
