/*
 * Shows a centred placeholder: a single TextView built in code, with an empty-state icon drawn
 * above a default message, inside a FrameLayout with bottom padding. setText replaces only the
 * message, and null shows no text.
 */
package com.rj.huangli.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.utils.DensityUtils

/**
 * <pre>
 *     @desc   : 空白view的包装
 * </pre>
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                          defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {

    private val textView = TextView(context)

    init {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        textView.layoutParams = params
        textView.setTextColor(ContextCompat.getColor(CalendarApplication.getInstance(), R.color.text_gray3))
        textView.textSize = 14f
        textView.typeface = Typeface.MONOSPACE
        // Only the top slot gets a drawable, so the icon sits above the text, 15 dp away.
        textView.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(CalendarApplication.getInstance(), R.drawable.calendar_icon_empty),
                null, null)
        textView.compoundDrawablePadding = DensityUtils.dp2px(15f)
        textView.text = context.getString(R.string.dream_empty_data_about_word)

        // Centring happens inside the padded area, so the content sits 15 dp above the view's true
        // centre.
        setPadding(0, 0, 0, DensityUtils.dp2px(30f))
        addView(textView)

    }

    fun setText(text: String?) {
        textView.text = text
    }

}
