package com.rj.huangli.http.entity.base

/**
 * Sorting is by pos ascending; subtraction can overflow for pos values far apart in sign.
 */
class PosData<T>(var data: T, var pos: Int, var hide: Int) : Comparable<PosData<*>> {
    override fun compareTo(other: PosData<*>): Int {
        return pos - other.pos
    }

    fun canShow(): Boolean {
        return hide != 1
    }

    fun generateCacheValue(): Int {
        // Packs pos into the high bits and a show flag into bit 0, e.g. pos 5 with hide 0 gives
        // 11.
        return (pos shl 1) or if (hide != -1) 1 else 0
    }
    
    companion object {
        fun <T> createInstance(data: T, pos: Int, hide: Int, canNull: Boolean = false): PosData<T>? {
            if (!canNull && data == null) return null
            return PosData(data, pos, hide)
        }
        
        fun <T> createInstance(data: T, cacheValue: Int, canNull: Boolean = false): PosData<T>? {
            // Unpacking restores only 1 or -1 for hide, so hide 0 comes back as 1 and no longer
            // shows.
            return createInstance(data, cacheValue shr 1, if ((cacheValue and 1) == 1) 1 else -1, canNull)
        }
    }
}
