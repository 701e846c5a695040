package ad.splash.load

import ad.init.AdReadiness
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal object SplashReadyWaiter : CompletableOnSubscribe {
    @Throws(Exception::class)
    override fun subscribe(emitter: CompletableEmitter) {
        // Busy-waits in 50 ms steps on the subscribing thread until both flags are true, so it
        // must not run on the main thread.
        while (!(AdReadiness.isInited && AdReadiness.isEnabled)) {
            runCatching { Thread.sleep(50) }
        }

        emitter.onComplete()
    }
}
