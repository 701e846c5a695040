package com.rj.huangli.alive.heartbeat

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Wraps an RxJava interval as a start/cancel timer. The Disposable captured in onSubscribe is the
 * only state: start is ignored while it is set, cancel disposes and clears it, and isActive
 * reports whether it is still live.
 */
class RxTimer {

    private var timerDisposable: Disposable? = null

    fun start(delay: Long, action: RxAction?, scheduler: Scheduler? = Schedulers.io()) {
        // Only cancel clears the reference, so a second start is ignored until cancel has run.
        if (timerDisposable != null) return

        val observer = object : Observer<Long> {

            override fun onSubscribe(disposable: Disposable) {
                this@RxTimer.timerDisposable = disposable
            }

            override fun onNext(t: Long) {
                action?.action(t)
            }

            // Errors are ignored, and interval does not complete on its own, so ticks continue
            // until cancel.
            override fun onError(e: Throwable) {}
            override fun onComplete() {}

        }

        // Emits 0, 1, 2… every delay seconds, with the first value after one full delay.
        Observable.interval(delay, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler ?: Schedulers.io())
                .subscribe(observer)
    }

    fun cancel() {
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
        timerDisposable = null
    }

    fun isActive() = timerDisposable != null && timerDisposable?.isDisposed == false


    interface RxAction {
        fun action(number: Long)
    }

}
