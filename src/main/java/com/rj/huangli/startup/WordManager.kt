package com.rj.huangli.startup

/** The heartbeat asks on each pulse for the day's word; the code names no source for it. */
object WordManager {
    fun fetchWord(force: Boolean) {
    }
}
