/*
 * A FrameLayout that inflates an error layout and shows one of two error states. Calling show with
 * visible true first refreshes the icon, hint and retry state; hiding only sets GONE and leaves
 * the last content in place.
 */
package com.rj.adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.rj.adsdk.R
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener

@Keep
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val mTvHint: TextView
    private val mTvRetry: View

    init {
        View.inflate(context, R.layout.rjad_view_error, this)
        mTvHint = findViewById(R.id.rjad_tv_hint)
        mTvRetry = findViewById(R.id.rjad_tv_retry)
    }

    /**
     * Any type other than ERR_TYPE_NET, including ERR_TYPE_REQ or an unknown value, gets the
     * request-error icon and text. A non-null listener shows the retry label and sets a click
     * listener on the whole view. A null listener only hides the label, so a click listener set
     * earlier stays on the view.
     */
    private fun refresh(type: Int, listener: RjAdLimitClickListener?) {
        val drawable = ContextCompat.getDrawable(context, if (type == ERR_TYPE_NET) R.drawable.rjad_net_error else R.drawable.rjad_req_error)
        mTvHint.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        mTvHint.text = if (type == ERR_TYPE_NET) "网络异常，请检查您的手机网络" else "网络请求失败，请重试"
        if (listener != null) {
            mTvRetry.visibility = View.VISIBLE
            setOnClickListener(RjAdLimitClickHelper(listener))
        } else {
            mTvRetry.visibility = View.GONE
        }
    }

    fun show(visible: Boolean, type: Int, listener: RjAdLimitClickListener?) {
        visibility = if (visible) {
            refresh(type, listener)
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @Keep
    companion object {
        const val ERR_TYPE_NET = 1
        const val ERR_TYPE_REQ = 2
    }
}
