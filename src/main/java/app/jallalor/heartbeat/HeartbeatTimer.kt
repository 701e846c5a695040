/*
 * Holds the shared heartbeat state: a listener list that is safe to use across threads, and the
 * Ticker whose subscription decides isActive.
 */
package app.jallalor.heartbeat

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 心跳定时器：持有心跳监听列表与计时器。
 */
class HeartbeatTimer {
    val listeners: CopyOnWriteArrayList<HeartbeatListener> = CopyOnWriteArrayList<HeartbeatListener>()
    val ticker: Ticker = Ticker()

    /**
     * False when there is no subscription or it has been disposed.
     */
    val isActive: Boolean
        get() = ticker.subscription?.isDisposed == false

    companion object {
        val instance: HeartbeatTimer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HeartbeatTimer()
        }
    }
}
