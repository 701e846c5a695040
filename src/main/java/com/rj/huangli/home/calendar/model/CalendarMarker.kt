/*
 * Declares an empty class with no members or behavior.
 */
package com.rj.huangli.home.calendar.model

class CalendarMarker
