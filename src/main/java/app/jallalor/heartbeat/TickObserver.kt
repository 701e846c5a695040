/*
 * Connects an RxJava stream to a Ticker: the subscription is stored on the ticker so it can later
 * be disposed, and each item goes to the listener as a Long.
 */
package app.jallalor.heartbeat

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TickObserver(private val ticker: Ticker, private val listener: Ticker.TickListener?) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        ticker.subscription = d
    }

    override fun onNext(o: Any) {
        // Items must be Numbers or the cast throws; errors and completion are ignored.
        val time = (o as Number).toLong()
        listener?.onTick(time)
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
