/*
 * Wraps a caller-supplied root view in a non-cancelable dialog that uses the
 * RjadTrafficDialogStyle theme. When the dialog is created, it sizes the window to a fixed width
 * and clips the interstitial content group to rounded corners. dismissDialog closes the dialog
 * only while it is showing.
 */
package app.ad.format.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import app.util.AdUtils
import com.rj.adsdk.R

class InterstitialDialog(private var mContext: Context, private var mRootView: View)
{
    var dialog: Dialog? = object : Dialog(mContext, R.style.RjadTrafficDialogStyle)
    {
        override fun onCreate(savedInstanceState: Bundle?)
        {
            super.onCreate(savedInstanceState)
            setContentView(mRootView)
            val window = window
            // Width is the screen width minus 30dp on each side; for example, a 1080px screen
            // where dpToPx(30f) is 90 gives 900px.
            val width: Int = dialogWidth
            if (null != window)
            {
                val params = window.attributes
                params.width = width
                window.attributes = params
            }
            val contentView = mRootView.findViewById<ViewGroup>(R.id.rjad_ll_interstitial_content)
            // The rounded clip is applied only if the root view contains
            // rjad_ll_interstitial_content.
            if (null != contentView)
            {
                contentView.outlineProvider = RoundOutlineProvider()
                contentView.clipToOutline = true
            }
        }
    }
    init
    {
        // Back presses and outside taps cannot close the dialog, so closing goes through
        // dismissDialog.
        dialog!!.setCancelable(false)
    }
    private class RoundOutlineProvider : ViewOutlineProvider()
    {
		override fun getOutline(view: View, outline: Outline)
        {
            // The outline covers the whole view with a 10dp corner radius; clipToOutline in
            // onCreate makes the children follow it.
            outline.setRoundRect(0, 0, view.width, view.height, AdUtils.dpToPx(10f).toFloat())
        }
    }
    fun dismissDialog()
    {
        try
        {
            // Any error from isShowing or dismiss is swallowed, so calling this on a dialog that
            // is already gone is harmless.
            if (dialog!!.isShowing)
            {
                dialog!!.dismiss()
            }
        } catch (ig: Throwable)
        {
        }
    }
    companion object
    {
        val dialogWidth: Int
            get() = AdUtils.getScreenWidth() - AdUtils.dpToPx(30f) * 2
    }
}
