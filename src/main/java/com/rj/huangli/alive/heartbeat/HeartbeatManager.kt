/*
 * Runs one shared repeating timer and passes each tick to every registered observer.
 * startHeartbeat starts it only after privacy consent and with a positive stored interval, adding
 * a LocalPushObserver before starting the pulse. stop destroys all observers, then cancels the
 * timer.
 */
package com.rj.huangli.alive.heartbeat

import com.rj.huangli.prefs.StartupConfigPrefs
import java.util.concurrent.CopyOnWriteArrayList

class HeartbeatManager private constructor() {

    private val observers: MutableList<IHeartbeatObserver> = CopyOnWriteArrayList()
    private val timer: RxTimer = RxTimer()

    companion object {

        fun startHeartbeat() {
            if (StartupConfigPrefs.isPrivacyAgreed()) {
                // takeIf gives null when the interval is zero or negative, or when the timer is
                // already active, so repeated calls do nothing.
                val interval = StartupConfigPrefs.getHeartbeatInterval().takeIf { it > 0 && !getManager().isRunning() }
                interval?.let {
                    // The observer must be added first, because startPulse returns without
                    // starting while the list is empty.
                    getManager().addObserver(LocalPushObserver()).startPulse(it)
                }
            }
        }

        fun stopHeartbeat() {
            getManager().stop()
        }

        // SYNCHRONIZED makes concurrent first calls build a single instance.
        private val lazyInstance: Lazy<HeartbeatManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HeartbeatManager() }
        private fun getManager() = lazyInstance.value

    }


    fun startPulse(interval: Long) {
        if (interval <= 0 || timer.isActive() || observers.isEmpty()) return

        // The interval is both the first delay and the period, in seconds, and ticks are numbered
        // from 0.
        timer.start(interval, object : RxTimer.RxAction {
            override fun action(number: Long) {
                observers.forEach {
                    it.onPulse(number)
                }
            }
        })

    }

    fun addObserver(observer: IHeartbeatObserver?): HeartbeatManager {
        // contains keeps an observer from being registered twice, and onCreate runs before the
        // observer can receive a pulse.
        if (observer != null && !observers.contains(observer)) {
            observer.onCreate()
            observers.add(observer)
        }
        return this
    }

    fun removeObserver(observer: IHeartbeatObserver?) {
        if (observer != null && observers.contains(observer)) {
            observers.remove(observer)
            observer.onDestroy()
        }
    }

    fun isRunning() = timer.isActive()

    fun stop() {
        destroyObservers()
        timer.cancel()
    }

    private fun destroyObservers() {
        // CopyOnWriteArrayList iterates a snapshot, so removing inside forEach still visits and
        // destroys every observer.
        observers.forEach {
            observers.remove(it)
            it.onDestroy()
        }
    }


}
