/*
 * Holds the optional tab list from a cloud reply; the list can be reassigned.
 */
package com.zalritra.appfleet.bean

import com.rj.huangli.home.config.entity.TabEntity

class CloudBean(var tabs: List<TabEntity>?)
