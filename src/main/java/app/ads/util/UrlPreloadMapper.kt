/*
 * RxJava mapping function that turns each URL into an Observable of its preload status.
 */
package app.ads.util

import android.content.Context
import io.reactivex.Observable
import io.reactivex.functions.Function

class UrlPreloadMapper(
    val context: Context?
) : Function<String, Observable<PreloadStatus>> {
    override fun apply(url: String): Observable<PreloadStatus> {
        return Observable.create(PreloadSubscribe(this, url))
    }
}
