/*
 * Wraps a value with a sort position and a hide flag, orders by position, and packs both into one
 * Int for caching.
 */
package com.rj.huangli.http.entity.base

class PosData<T>(var data: T, var pos: Int, var hide: Int) : Comparable<PosData<*>> {
    override fun compareTo(other: PosData<*>): Int {
        return pos - other.pos
    }

    fun canShow(): Boolean {
        // Only hide 1 hides; any other value shows.
        return hide != 1
    }

    fun generateCacheValue(): Int {
        // Shifts pos left and stores the show flag in bit 0: pos 3 shown gives 7, hidden gives 6.
        return (pos shl 1) or if (canShow()) 1 else 0
    }
    
    companion object {
        fun <T> createInstance(data: T, pos: Int, hide: Int, canNull: Boolean = false): PosData<T>? {
            if (!canNull && data == null) return null
            return PosData(data, pos, hide)
        }
        
        fun <T> createInstance(data: T, cacheValue: Int, canNull: Boolean = false): PosData<T>? {
            // Unpacking restores hide 0 when the show flag is set and hide 1 otherwise.
            return createInstance(data, cacheValue shr 1, if ((cacheValue and 1) == 1) 0 else 1, canNull)
        }
    }
}
