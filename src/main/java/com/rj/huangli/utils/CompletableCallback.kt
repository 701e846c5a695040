/*
 * Leaves onComplete abstract and supplies empty subscribe and error handlers, so a failure is
 * ignored unless onError is overridden.
 */
package com.rj.huangli.utils

import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

/**
 * <pre>
 *     @desc   : complete回调
 * </pre>
 */
abstract class CompletableCallback : CompletableObserver {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }
}
