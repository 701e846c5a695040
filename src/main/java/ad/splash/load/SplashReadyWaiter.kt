/*
 * Blocks the subscribing thread, polling every 50 ms until AdReadiness reports both inited and
 * enabled, then completes.
 */
package ad.splash.load

import ad.init.AdReadiness
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal object SplashReadyWaiter : CompletableOnSubscribe {
    @Throws(Exception::class)
    override fun subscribe(emitter: CompletableEmitter) {
        while (!(AdReadiness.isInited && AdReadiness.isEnabled)) {
            if (emitter.isDisposed) return
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag and reports the error only if the emitter can still
                // take it.
                Thread.currentThread().interrupt()
                emitter.tryOnError(e)
                return
            }
        }

        emitter.onComplete()
    }
}
