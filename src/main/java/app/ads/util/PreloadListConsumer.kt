/*
 * Casts each received value to a list of PreloadStatus and passes it to the listener, if set.
 */
package app.ads.util

import io.reactivex.functions.Consumer

class PreloadListConsumer(val listener: ListCallback?) : Consumer<Any> {


    override fun accept(t: Any) {
        val list = t as List<PreloadStatus>
        if (listener != null) {
            listener.onSuccess(list)
        }
    }

}
