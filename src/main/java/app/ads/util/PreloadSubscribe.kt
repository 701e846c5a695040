/*
 * Wraps one AdUtils.preloadUrl call as an RxJava Observable source that reads the Context from the
 * parent mapper. Each callback emits a single PreloadStatus and then completes.
 */
package app.ads.util

import app.util.AdUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class PreloadSubscribe(
    val parent: UrlPreloadMapper,
    val url: String
) : ObservableOnSubscribe<PreloadStatus> {

    override fun subscribe(emitter: ObservableEmitter<PreloadStatus>) {
        AdUtils.preloadUrl(parent.context, url, object : AdCallback {
            override fun onSuccess(status: PreloadStatus) {
                emitter.onNext(status)
                emitter.onComplete()
            }

            override fun onFailed() {
                // A failure is turned into a normal status, not onError: it carries the URL, ready
                // false, and code and size 0, so a merged stream keeps going.
                emitter.onNext(PreloadStatus(url, false, 0, 0))
                emitter.onComplete()
            }

        })
    }

}
