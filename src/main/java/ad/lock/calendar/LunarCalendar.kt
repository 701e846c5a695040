package ad.lock.calendar

import app.ad.cache.AdCache

/**
 * The lunar table the server sends with the lock-screen config (InitConfig.jallaLor.lunar), kept in
 * the ad cache under "key_lunar_info"; reload() reads it again after a new config was stored.
 */
class LunarCalendar {

    /**
     * Stays empty when nothing is cached or the cached list can't be read.
     */
    var lunarInfo: List<Int> = emptyList()
        private set

    fun reload() {
        lunarInfo = AdCache.instance.readVersionedList("key_lunar_info", Int::class.javaObjectType)?.data ?: emptyList()
    }

    companion object {
        /**
         * Read once, when the companion is first used; a newer config shows only after reload().
         */
        val calendar = LunarCalendar().apply { reload() }
    }
}
