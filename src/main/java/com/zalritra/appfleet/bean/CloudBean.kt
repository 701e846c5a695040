package com.zalritra.appfleet.bean

/**
 * Null tabs is treated by the main screen as "use default tabs".
 */
class CloudBean(var tabs: List<TabEntity>?)
