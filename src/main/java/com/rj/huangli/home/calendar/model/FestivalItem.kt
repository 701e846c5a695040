/*
 * Wraps a festival or solar term entry with a header flag, which defaults to false.
 */
package com.rj.huangli.home.calendar.model

import com.rj.huangli.bean.FestivalSolarTermItem

class FestivalItem (var festival: FestivalSolarTermItem, var isHeader: Boolean = false) {

}
