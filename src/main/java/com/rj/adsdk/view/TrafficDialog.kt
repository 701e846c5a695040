/*
 * Builds a confirm/cancel dialog whose texts and options are set through chained setters. Those
 * settings are read only in the dialog's onCreate, which runs on the first show, so later changes
 * do not reach the views. The class is itself the click listener for both buttons: a click
 * dismisses the dialog and then calls the matching caller listener with this wrapper. Both show
 * and dismiss swallow any Throwable.
 */
package com.rj.adsdk.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import app.util.AdUtils

import com.rj.adsdk.R
import com.rj.adsdk.util.limitclick.RjAdLimitClickHelper
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener

@Keep
class TrafficDialog(context: Context) : RjAdLimitClickListener {

    private val mDialog: Dialog
    /**
     * This listener is attached only if it is set before onCreate. Once attached, it fires on any
     * dismissal, including those from the button clicks.
     */
    private var mDismissListener: OnDialogClickListener? = null
    private var mConfirmListener: OnDialogClickListener? = null
    private var mCancelListener: OnDialogClickListener? = null
    private var mTitleText = "温馨提示"
    private var mContentText = "下载将耗费流量，是否继续？"
    private var mConfirmText = "确定"
    private var mCancelText = "取消"
    /**
     * This flag also governs the back key. When it is false, onKeyDown consumes back, so back does
     * not close the dialog.
     */
    private var mCanceledOutside = false
    private var mHideCancelButton = false

    /**
     * Any Throwable from Dialog.dismiss is swallowed, so onClick still goes on to the caller's
     * listener.
     */
    private fun dismiss() {
        try {
            mDialog.dismiss()
        } catch (ignore: Throwable) {
        }
    }


    fun hideCancelBtn(): TrafficDialog {
        mHideCancelButton = true
        return this
    }

    /**
     * Both buttons route here, and clicks on any other id do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rjad_tv_confirm -> {
                dismiss()
                mConfirmListener?.onClick(this)
            }
            R.id.rjad_tv_cancel -> {
                dismiss()
                mCancelListener?.onClick(this)
            }
        }
    }

    /**
     * Null or blank input keeps the current text rather than clearing it; the same rule holds for
     * every text setter.
     */
    fun setCancelText(cancelText: String?): TrafficDialog {
        if (!cancelText.isNullOrBlank()) this.mCancelText = cancelText
        return this
    }

    /**
     * This is a one-way flag that enables outside-touch cancel and lets the back key through.
     */
    fun setCanceledOutside(): TrafficDialog {
        mCanceledOutside = true
        return this
    }

    fun setConfirmText(confirmText: String?): TrafficDialog {
        if (!confirmText.isNullOrBlank()) this.mConfirmText = confirmText
        return this
    }

    fun setContentText(contentText: String?): TrafficDialog {
        if (!contentText.isNullOrBlank()) this.mContentText = contentText
        return this
    }

    fun setOnCancelListener(listener: OnDialogClickListener?): TrafficDialog {
        mCancelListener = listener
        return this
    }

    fun setOnConfirmListener(listener: OnDialogClickListener?): TrafficDialog {
        mConfirmListener = listener
        return this
    }

    fun setOnDismissListener(listener: OnDialogClickListener?): TrafficDialog {
        mDismissListener = listener
        return this
    }


    fun setTitleText(titleText: String?): TrafficDialog {
        if (!titleText.isNullOrBlank()) this.mTitleText = titleText
        return this
    }

    /**
     * The first show triggers onCreate, which copies the fields into the views.
     */
    fun show() {
        try {
            mDialog.show()
        } catch (ignore: Throwable) {
        }
    }


    /**
     * The listener receives this TrafficDialog wrapper, not the underlying Dialog.
     */
    @Keep
    interface OnDialogClickListener {
        fun onClick(dialog: TrafficDialog?)
    }

    init {
        // The view is inflated with no parent, because setContentView in onCreate attaches it.
        @SuppressLint("InflateParams")
        val dialogView = LayoutInflater.from(context).inflate(R.layout.rjad_dialog_traffic, null)
        val tvTitle: TextView = dialogView.findViewById(R.id.rjad_tv_title)
        val tvContent: TextView = dialogView.findViewById(R.id.rjad_tv_content)
        val tvConfirm: TextView = dialogView.findViewById(R.id.rjad_tv_confirm)
        val tvCancel: TextView = dialogView.findViewById(R.id.rjad_tv_cancel)
        val divider: View = dialogView.findViewById(R.id.rjad_divider)
        // The views are looked up once and captured by this anonymous Dialog, which fills them in
        // onCreate.
        mDialog = object : Dialog(context, R.style.RjadTrafficDialogStyle) {
            @Suppress("DEPRECATION")
            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(dialogView)
                window?.apply {
                    // The width is the screen width minus 30dp on each side. For example, if
                    // dpToPx(30f) returns 90, a 1080px screen gives 900px. Reassigning attributes
                    // pushes the change to the window.
                    attributes?.width = AdUtils.getScreenWidth() - AdUtils.dpToPx(30f) * 2
                    attributes = attributes
                }

                tvTitle.text = mTitleText
                // The content is parsed as HTML, so markup passed to setContentText is rendered.
                tvContent.text = if (mContentText.isNullOrBlank()) "" else Html.fromHtml(mContentText)
                tvConfirm.text = mConfirmText
                // With the cancel button hidden, confirm takes a single-button background and the
                // divider is hidden too.
                tvConfirm.setBackgroundResource(if (mHideCancelButton) R.drawable.rjad_dialog_btn_single_selector else R.drawable.rjad_dialog_btn_right_selector)
                tvCancel.text = mCancelText
                tvCancel.visibility = if (mHideCancelButton) View.GONE else View.VISIBLE
                divider.visibility = if (mHideCancelButton) View.GONE else View.VISIBLE

                setCanceledOnTouchOutside(mCanceledOutside)
                tvConfirm.setOnClickListener(RjAdLimitClickHelper(this@TrafficDialog))
                tvCancel.setOnClickListener(RjAdLimitClickHelper(this@TrafficDialog))

                // Because the listener is read here, setting it after the first show has no
                // effect.
                if (mDismissListener != null) {
                    setOnDismissListener {
                        mDismissListener?.onClick(this@TrafficDialog)
                    }
                }
            }

            // The back key is swallowed unless the dialog may be canceled from outside
            override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                if (!mCanceledOutside && keyCode == KeyEvent.KEYCODE_BACK) return true
                return super.onKeyDown(keyCode, event)
            }
        }
    }
}
