/*
 * Base SingleObserver that ignores onSubscribe; subclasses supply onSuccess and onError.
 */
package app.ads.util

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

abstract class SilentSingleObserver<T> : SingleObserver<T> {
    override fun onSubscribe(d: Disposable) {
    }
}
