/*
 * Builds a retry dialog from an inflated layout whose title, icon, texts and cancel behaviour are
 * read from this class's fields when the dialog is first created. The confirm and close views both
 * route their clicks through RjAdLimitClickHelper to onClick. onClick dismisses the dialog and
 * then calls the matching ReloadListener.
 */
package ad.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.AdUtils
import com.rj.adsdk.R
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener

class ReloadDialog(context: Context?) : RjAdLimitClickListener {

    /**
     * Stays null when the constructor gets no context, and every use of it is null-safe.
     */
    var dialog: Dialog? = null

    /**
     * Shown as the title; a null or blank value hides the title view.
     */
    var message: CharSequence? = null
    var icon: Drawable? = null
    /**
     * Always set as the body text, unlike message, which only fills the optional title.
     */
    var defaultMessage: CharSequence = "网络异常，请点击重试"
    var gravity: Int = Gravity.LEFT

    var confirmText: CharSequence? = null

    /**
     * Controls both outside-touch cancel and back-key cancel.
     */
    var cancelable: Boolean = false

    var confirmListener: ReloadListener? = null
    var closeListener: ReloadListener? = null
    var dismissListener: ReloadListener? = null

    init {
        if (context != null) {
            val view = LayoutInflater.from(context).inflate(R.layout.rjad_dialog_video_reload, null)
            val title = view.findViewById<TextView>(R.id.rjad_tv_title)
            val contentIcon = view.findViewById<ImageView>(R.id.rjad_iv_content)
            val content = view.findViewById<TextView>(R.id.rjad_tv_content)
            val confirm = view.findViewById<TextView>(R.id.rjad_tv_confirm)
            val close = view.findViewById<ImageView>(R.id.rjad_iv_close)
            // The fields are read in onCreate, not here, so values set after construction but
            // before the first show still take effect.
            dialog = object : Dialog(context, R.style.RjadTrafficDialogStyle) {
                override fun onCreate(savedInstanceState: Bundle?) {
                    super.onCreate(savedInstanceState)
                    setContentView(view)
                    window?.apply {
                        attributes?.width = AdUtils.getScreenWidth() - AdUtils.dpToPx(30F) * 2
                        attributes = attributes
                    }
                    if (message.isNullOrBlank())
                        title.visibility = View.GONE
                    else {
                        title.text = message
                        title.visibility = View.VISIBLE
                    }
                    if (icon == null)
                        contentIcon.visibility = View.GONE
                    else {
                        contentIcon.setImageDrawable(icon)
                        contentIcon.visibility = View.VISIBLE
                    }
                    content.text = defaultMessage
                    content.gravity = gravity
                    // A null or blank confirmText leaves the button text from the layout
                    // unchanged.
                    if (!confirmText.isNullOrBlank()) {
                        confirm.text = confirmText
                    }
                    setCanceledOnTouchOutside(cancelable)
                    confirm.setOnClickListener(RjAdLimitClickHelper(this@ReloadDialog))
                    close.setOnClickListener(RjAdLimitClickHelper(this@ReloadDialog))
                    // The dismiss listener is checked only in onCreate, so one assigned after the
                    // dialog was first shown is never registered.
                    if (dismissListener != null) {
                        setOnDismissListener { dismissListener?.onSelected(this@ReloadDialog) }
                    }
                }

                override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                    // With cancelable false, the back key is reported as handled and the dialog
                    // stays open.
                    if (!cancelable && keyCode == KeyEvent.KEYCODE_BACK)
                        return true
                    return super.onKeyDown(keyCode, event)
                }
            }
        }
    }

    /**
     * The dialog is dismissed before the listener runs, and errors from dismiss are swallowed so
     * the listener is still called; clicks on any other view, or a null listener, do nothing more.
     */
    override fun onClick(v: View) {
        val listener = when (v.id) {
            R.id.rjad_tv_confirm -> {
                try {
                    dialog?.dismiss()
                } catch (ignored: Throwable) {
                }
                confirmListener ?: return
            }

            R.id.rjad_iv_close -> {
                try {
                    dialog?.dismiss()
                } catch (ignored: Throwable) {
                }
                closeListener ?: return
            }

            else -> return
        }
        listener.onSelected(this)
    }

    /**
     * As a fun interface it can be given as a lambda.
     */
    fun interface ReloadListener {

        fun onSelected(reloadDialog: ReloadDialog)
    }
}
