/*
 * Records where a touch gesture on the content layout starts and ends, writing the points into the
 * adapter's fields for NormalClickListener to read.
 */
package app.ad.interstitial.adapter

import android.view.MotionEvent
import android.view.View

class TouchPositionListener(private val adapter: NormalInterstitialAdapter) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                adapter.downX = event.x
                adapter.downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                adapter.upX = event.x
                adapter.upY = event.y
            }
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs;
        // move and cancel events are ignored.
        return false
    }
}
