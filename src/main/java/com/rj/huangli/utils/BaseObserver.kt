/*
 * Empty SingleObserver callbacks; subclasses override only what they need, and errors are dropped
 * unless onError is overridden.
 */
package com.rj.huangli.utils

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * <pre>
 *     @desc   : 基本的rxjava
 * </pre>
 */
open class BaseObserver<T> : SingleObserver<T> {
    override fun onSuccess(t: T & Any) {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }
}
