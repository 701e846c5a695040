/*
 * Inflates a title-and-subtitle layout into itself and styles both TextViews from XML attributes,
 * falling back to #333333 at 16sp for the title and #999999 at 13sp for the subtitle. The setters
 * later replace only the text, and if a TextView is missing from the layout they do nothing.
 */
package com.rj.huangli.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import com.rj.huangli.R
import com.rj.huangli.utils.DensityUtils

/**
 * <pre>
 *     @desc   : 带副标题的title
 * </pre>
 */
class CardTitleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var titleView: TextView? = null

    private var subtitleView: TextView? = null

    init {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // Inflation must come first, so that findViewById below can find both text views.
        inflate(context, R.layout.item_fortune_title, this)

        // Every value is read before the array is recycled, because a recycled TypedArray must not
        // be used again.
        val a = context.obtainStyledAttributes(attrs, R.styleable.CardTitleView)

        val tColor = a.getColor(R.styleable.CardTitleView_ctvTitleColor, Color.parseColor("#333333"))
        val tSize = a.getDimensionPixelSize(
                R.styleable.CardTitleView_ctvTitleSize,
                DensityUtils.sp2px(16f)
        ).toFloat()
        // Null when the attribute is absent, which leaves the title empty.
        val title = a.getString(R.styleable.CardTitleView_ctvTitle)


        val sColor = a.getColor(R.styleable.CardTitleView_ctvSubtitleColor, Color.parseColor("#999999"))
        val sSize = a.getDimensionPixelSize(
                R.styleable.CardTitleView_ctvSubtitleSize, DensityUtils.sp2px(13f)
        ).toFloat()
        val subTitle = a.getString(R.styleable.CardTitleView_ctvSubtitle)

        a.recycle()
        titleView = findViewById(R.id.tv_card_title)
        titleView?.run {
            setTextColor(tColor)
            // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps
            // it from being scaled a second time; the subtitle follows the same rule.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize)
            text = title
        }
        subtitleView = findViewById(R.id.tv_card_subtitle)
        subtitleView?.run {
            setTextColor(sColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sSize)
            text = subTitle
        }

    }

    fun setTitleText(title: String?) {
        titleView?.run {
            text = title
        }
    }

    fun setSubtitleText(subtitle: String?) {
        subtitleView?.run {
            text = subtitle
        }
    }

}
