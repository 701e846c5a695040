/*
 * Lifecycle that HeartbeatManager drives: onCreate on add, onPulse per tick, onDestroy on removal.
 */
package com.rj.huangli.alive.heartbeat

interface IHeartbeatObserver {

    fun onCreate()
    fun onPulse(progress: Long)
    fun onDestroy()

}
