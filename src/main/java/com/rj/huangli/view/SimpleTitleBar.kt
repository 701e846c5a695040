/*
 * Builds a title bar by inflating a layout into itself and reading the SimpleTitleBar styled
 * attributes to style the title and to show or hide the back icon and the divider. It keeps
 * references to the title, divider and right menu container for the public setters. Back-icon
 * clicks pass through a ThrottledClickListener that wraps this view, and onClick forwards them to
 * the listener given to setOnBackClickListener.
 */
package com.rj.huangli.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.utils.OnLimitClickListener
import com.rj.huangli.utils.ThrottledClickListener
import com.rj.huangli.utils.DensityUtils

/**
 * 标题栏
 */
@Suppress("unused")
class SimpleTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), OnLimitClickListener {
  
  /**
   * 标题文本
   */
  private var titleView: TextView? = null
  
  /**
   * 右侧菜单容器
   */
  private var rightMenuContainer: FrameLayout? = null
  
  /**
   * 分割线
   */
  private var divider: View? = null
  /**
   * Set by setOnBackClickListener and called from onClick; while it is null, back clicks do
   * nothing.
   */
  private var backClickListener: OnClickListener? = null
  
  init {
    initView(context, attrs)
  }
  
  /**
   * 初始化View
   */
  private fun initView(context: Context, attrs: AttributeSet?) {
    setBackgroundColor(ContextCompat.getColor(CalendarApplication.getAppContext(), R.color.title_bg))
    // Inflation must come before the findViewById calls below, or they would find none of these
    // ids.
    inflate(context, R.layout.simple_title_bar, this)
    // 按 R.styleable.SimpleTitleBar 中的属性下标读取
    val a = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleBar)
    val titleColor = a.getColor(3, Color.parseColor("#333333"))
    val titleSize = a.getDimensionPixelSize(4, DensityUtils.spToPx(18f))
    val titleText = a.getString(2)
    // A style value of 0, which is also the default when the attribute is absent, shows the back
    // icon and any other value hides it; dividerStyle follows the same rule for the divider.
    val backStyle = a.getInt(0, 0)
    val dividerStyle = a.getInt(1, 0)
    // Recycled only after all five values are read; the TypedArray must not be used after this.
    a.recycle()
    
    // 返回
    val mBackView = findViewById<ImageView>(R.id.iv_simple_title_back)
    mBackView.setOnClickListener(ThrottledClickListener(this))
    mBackView.visibility = if (backStyle == 0) {
      VISIBLE
    } else {
      GONE
    }
    
    // 标题
    titleView = findViewById(R.id.tv_simple_title_main)
    titleView?.setTextColor(titleColor)
    // getDimensionPixelSize already gives pixels, so COMPLEX_UNIT_PX keeps the size from being
    // scaled a second time.
    titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
    titleView?.text = titleText
    
    // 分割线
    divider = findViewById(R.id.view_simple_title_divider)
    divider?.visibility = when (dividerStyle) {
      0 -> VISIBLE
      else -> GONE
    }
    
    // 右侧菜单
    rightMenuContainer = findViewById(R.id.fl_simple_title_right_menu)
  }
  
  /**
   * 设置标题文本
   */
  fun setTitleText(text: String?) {
    titleView?.text = text
  }
  
  /**
   * 设置右侧菜单按钮
   */
  fun setRightMenu(menuView: View?) {
    // Any earlier menu is dropped first, so at most one menu view is shown; passing null hides the
    // container.
    rightMenuContainer?.removeAllViews()
    if (menuView == null) {
      rightMenuContainer?.visibility = GONE
    } else {
      val parentView = menuView.parent
      // A view can have only one parent, so it is detached here first; addView would throw
      // otherwise.
      if (parentView != null && parentView is ViewGroup) {
        parentView.removeView(menuView)
      }
      rightMenuContainer?.visibility = VISIBLE
      rightMenuContainer?.addView(menuView)
    }
  }
  
  /**
   * 设置分割线是否可见
   */
  fun setDividerVisibility(visibility: Int) {
    divider?.visibility = visibility
  }
  
  /**
   * 设置返回按钮点击监听
   */
  fun setOnBackClickListener(listener: OnClickListener) {
    this.backClickListener = listener
  }
  
  override fun onClick(v: View?) {
    v?.run {
      when (id) {
        // Clicks on any other id are ignored.
        R.id.iv_simple_title_back -> backClickListener?.onClick(v) // 返回按钮点击事件
      }
    }
  }
}
