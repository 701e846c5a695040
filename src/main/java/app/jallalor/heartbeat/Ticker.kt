/*
 * Holds the current tick subscription and declares the tick callback.
 */
package app.jallalor.heartbeat

import io.reactivex.disposables.Disposable

class Ticker {
    var subscription: Disposable? = null
    interface TickListener {
        fun onTick(time: Long)
    }
}
