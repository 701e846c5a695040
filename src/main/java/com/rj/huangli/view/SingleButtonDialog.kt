/*
 * Wraps a platform Dialog for a one-button prompt with an optional title, image and description
 * and a close icon. The constructor inflates the layout and creates the Dialog without filling it.
 * The chainable setters only store values in fields, and the Dialog's onCreate copies them into
 * the views, so they must be called before the first show. The confirm and close buttons report to
 * onClick, which dismisses the dialog and then calls the confirm or cancel listener. With a null
 * context no dialog is created, and show and dismiss then do nothing.
 */
package com.rj.huangli.view

import android.app.Activity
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

import com.rj.huangli.R
import com.rj.huangli.utils.OnLimitClickListener
import com.rj.huangli.utils.ThrottledClickListener
import com.rj.huangli.utils.DensityUtils
import com.rj.huangli.utils.ActivityUtils

/**
 * 指显示可定制内容的dialog，提示窗
 */
class SingleButtonDialog(context: Context?) : OnLimitClickListener {

    private var titleText: CharSequence? = null
    private var contentImage: Drawable? = null
    private var descText: CharSequence? = null
    /**
     * Applied only to the description text; callers pass Gravity constants.
     */
    private var gravity = Gravity.LEFT
    /**
     * When all four padding values stay at zero, the confirm button keeps the padding from its
     * layout.
     */
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0
    private var confirmButtonBackground: Drawable? = null
    private var confirmButtonText: CharSequence? = null
    private var cancelableOnTouchOutside = true

    private var cancelListener: OnDialogClickListener? = null
    private var confirmListener: OnDialogClickListener? = null
    private var dismissListener: OnDialogClickListener? = null

    /**
     * Stays null when the constructor was given a null context.
     */
    private var dialog: Dialog? = null
    /**
     * Kept for show, which checks that it is a live Activity before showing.
     */
    private var context: Context? = null

    init {
        context?.let {
            this.context = it
            // 获取布局内容
            val contentView = LayoutInflater.from(it).
                inflate(R.layout.dialog_single_button_layout, null)
            val titleTextView = contentView.findViewById<TextView>(R.id.dialog_title_text)
            val contentImageView: ImageView = contentView.findViewById(R.id.popup_content_image)
            val confirmButton = contentView.findViewById<TextView>(R.id.dialog_button_confirm)
            val closeButton = contentView.findViewById<ImageView>(R.id.dialog_button_close)
            val descView = contentView.findViewById<TextView>(R.id.dialog_content_desc)
            val screenWidth = DensityUtils.getScreenWidth()
            // Example: on a 1080 px wide screen where 30 dp converts to 90 px, the dialog width
            // becomes 1080 - 180 = 900 px.
            val margin = DensityUtils.dpToPx(30f)
            dialog = object : Dialog(it, R.style.PopupDialogNormal) {

                // The platform calls onCreate once, on the first show, so values set through the
                // setters after that never reach the views.
                override fun onCreate(savedInstanceState: Bundle?) {
                    super.onCreate(savedInstanceState)
                    setContentView(contentView)
                    // 宽度为屏幕宽度减去两侧边距
                    window?.attributes?.width = screenWidth - margin * 2

                    // A blank title hides the title view so it leaves no empty space.
                    if (titleText.isNullOrBlank()) {
                        titleTextView.visibility = View.GONE
                    } else {
                        titleTextView.text = titleText
                        titleTextView.visibility = View.VISIBLE
                    }

                    if (contentImage == null) {
                        contentImageView.visibility = View.GONE
                    } else {
                        contentImageView.setImageDrawable(contentImage)
                        contentImageView.visibility = View.VISIBLE
                    }

                    // Set even when null, which leaves the description empty.
                    descView.text = descText
                    descView.gravity = gravity

                    // When no text or background has been set, the button keeps what the layout
                    // defines.
                    if (!confirmButtonText.isNullOrBlank()) {
                        confirmButton.text = confirmButtonText
                    }

                    if (confirmButtonBackground != null) {
                        confirmButton.background = confirmButtonBackground
                    }

                    // One nonzero side applies all four, so setPadding(0, 8, 0, 0) also sets the
                    // left, right and bottom padding to zero.
                    if (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0) {
                        confirmButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                    }

                    // 监听
                    confirmButton.setOnClickListener(ThrottledClickListener(this@SingleButtonDialog))
                    closeButton.setOnClickListener(ThrottledClickListener(this@SingleButtonDialog))
                    setCanceledOnTouchOutside(cancelableOnTouchOutside)
                    // Fires on every dismissal, including those caused by the confirm and close
                    // buttons.
                    setOnDismissListener {
                        dismissListener?.onClick(this@SingleButtonDialog)
                    }
                }

                override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The cancel listener runs first, and the key then gets its default
                        // handling from super.
                        cancelListener?.onClick(this@SingleButtonDialog)
                    }
                    return super.onKeyDown(keyCode, event)
                }
            }
        }
    }

    /**
     * 弹窗标题
     */
    fun setTitleText(on: CharSequence?) : SingleButtonDialog {
        // Null or empty input is ignored and the earlier title is kept; the description and button
        // text setters follow the same rule.
        if (!on.isNullOrEmpty()) {
            this.titleText = on
        }
        return this
    }

    /**
     * 弹窗内容图片
     */
    fun setContentImage(on: Drawable?) : SingleButtonDialog {
        // Unlike the other setters, null here clears an earlier image, and onCreate then hides the
        // image view.
        this.contentImage = on
        return this
    }

    /**
     * 弹窗描述
     */
    fun setDescText(on: CharSequence?) : SingleButtonDialog {
        if (!on.isNullOrEmpty()) {
            this.descText = on
        }
        return this
    }

    /**
     * 描述文字对齐方式，默认左对齐
     */
    fun setGravity(on: Int) : SingleButtonDialog {
        this.gravity = on
        return this
    }

    /**
     * 弹窗按钮文字
     */
    fun setConfirmButtonText(on: CharSequence?) : SingleButtonDialog {
        if (!on.isNullOrEmpty()) {
            this.confirmButtonText = on
        }
        return this
    }

    /**
     * 弹窗按钮背景
     */
    fun setConfirmButtonBackground(on: Drawable?) : SingleButtonDialog {
        // Null is ignored, so a background cannot be cleared once it is set.
        if (on != null) {
            this.confirmButtonBackground = on
        }
        return this
    }

    /**
     * 设置按钮内边距
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int): SingleButtonDialog {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
        return this
    }

    /**
     * 弹窗按钮点击事件
     */
    fun setConfirmListener(on: OnDialogClickListener?) : SingleButtonDialog {
        this.confirmListener = on
        return this
    }

    /**
     * 取消弹窗事件
     */
    fun setCancelListener(on: OnDialogClickListener?) : SingleButtonDialog {
        this.cancelListener = on
        return this
    }

    /**
     * 弹窗销毁事件，按钮点击后也会生效
     */
    fun setDismissListener(on: OnDialogClickListener?) : SingleButtonDialog {
        this.dismissListener = on
        return this
    }

    /**
     * 点击弹窗外部是否可关闭弹窗
     */
    fun setCancelableOnTouchOutside(cancelableOnTouchOutside: Boolean): SingleButtonDialog {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside
        return this
    }

    /**
     * In both branches the dialog is dismissed before the matching listener is called, and the
     * dismiss listener also fires for these clicks.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_button_close -> { // 关闭窗口
                dismiss()
                cancelListener?.onClick(this@SingleButtonDialog)
            }
            R.id.dialog_button_confirm -> { // 确认按钮点击
                dismiss()
                confirmListener?.onClick(this@SingleButtonDialog)
            }
            else -> {}
        }
    }

    /**
     * 展示弹窗
     */
    fun show() {
        try {
            // The safe cast turns a non-Activity context into null, and exceptions thrown while
            // showing are swallowed.
            if (ActivityUtils.isActivityAlive(context as? Activity)) {
                dialog?.show()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * 隐藏弹窗
     */
    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * 点击事件
     */
    fun interface OnDialogClickListener {
        /**
         * Receives the SingleButtonDialog wrapper, not the platform Dialog.
         */
        fun onClick(dialog: SingleButtonDialog)
    }

}
