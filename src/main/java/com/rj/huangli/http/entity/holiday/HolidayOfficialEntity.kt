/*
 * Holds versioned official holiday data by year, each year with a publish value and its holidays,
 * whose names, dates and date ranges are all strings.
 */
package com.rj.huangli.http.entity.holiday

import com.rj.huangli.http.entity.base.VerData

class HolidayOfficialEntity(var holiday: VerData<List<YearHoliday>>? = null) {

    class YearHoliday(var year: Int, var publish: Int, var data: List<SingleHoliday>?)

    class SingleHoliday(
        var name: String? = null,
        var holiday: String? = null,
        var innerNames: List<String>? = null,
        var innerDates: List<String>? = null,
        var hStart: String? = null,
        var hEnd: String? = null,
        var eData: List<String>? = null,
    )
}
