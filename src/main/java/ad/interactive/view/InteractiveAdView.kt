/*
 * Vertical, top-right layout that stacks a close button, a divider and a square ad image, sized to
 * fit its own laid-out bounds. Sizes start from dp defaults; onLayout records the real width and
 * height and calls updateLayout, which either gives the image the largest centered square
 * (compact) or shrinks the close button and divider and gives the image the rest. Until a positive
 * layout is seen, containerWidth and containerHeight stay MATCH_PARENT (-1) and updateLayout
 * returns at once, so calls made right after construction have no effect. logEvent builds prefixed
 * statistic event names.
 */
package ad.interactive.view

import app.ads.util.StatisticLogger
import app.util.AdUtils
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.rj.adsdk.R
import kotlin.math.min

/**
 * 互动广告自定义View
 * 包含：关闭按钮、分割线、广告图片
 */
class InteractiveAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // ==================== 可配置尺寸（单位：px）====================
    /** 关闭按钮尺寸 */
    var closeSize = AdUtils.dpToPx(15f)
    /** 分割线高度 */
    var dividerHeight = AdUtils.dpToPx(8f)
    /** 广告图片尺寸 */
    var imageSize = AdUtils.dpToPx(50f)
    /** 紧凑模式标记 */
    var compact = false;
    // ==================== 子组件 ====================
    /** 关闭按钮 */
    val closeButton: ImageView = ImageView(context).apply {
        // Child sizes are copied from the size fields at construction; changing closeSize,
        // dividerHeight or imageSize later changes neither these params nor totalSize.
        layoutParams = ViewGroup.MarginLayoutParams(
            LayoutParams(closeSize, closeSize)
        )
        setImageResource(R.drawable.rjad_close)
        visibility = View.INVISIBLE
    }

    /** 分割线 */
    val divider: View = View(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, dividerHeight
        )
    }

    /** 广告图片 */
    val imageView: ImageView = ImageView(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            LayoutParams(imageSize, imageSize)
        )
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    // ==================== 总尺寸 ====================
    /** 总高度 = 图片高度 + 分割线高度 + 关闭按钮高度 */
    var totalSize = imageSize + dividerHeight + closeSize
    /** 容器宽度（在 onLayout 时获取） */
    var containerWidth = LayoutParams.MATCH_PARENT
    /** 容器高度（在 onLayout 时获取） */
    var containerHeight = LayoutParams.MATCH_PARENT

    // ==================== 初始化布局 ====================
    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        // gravity: top + right
        gravity = Gravity.TOP or Gravity.RIGHT
        orientation = VERTICAL

        // Add order sets the vertical order: close button on top, then divider, then image.
        addView(closeButton)
        addView(divider)
        addView(imageView)
    }

    /**
     * 更新布局：根据容器可用空间自适应缩放各子组件
     */
    fun updateLayout() {
        // 容器尺寸未初始化时跳过
        if (containerWidth <= 0 && containerHeight <= 0) return
        if (compact){
            // Example: a 200×100 container gives size 100, topMargin 0 and rightMargin 50,
            // centering the square horizontally under the top-right gravity.
            val size = min(containerWidth,containerHeight)
            val currentLayoutParams = imageView.layoutParams as? ViewGroup.MarginLayoutParams
            currentLayoutParams?.apply {
                width = size
                height = size
                topMargin = (containerHeight - size) / 2
                rightMargin = (containerWidth - size) / 2
            }
            imageView.layoutParams = currentLayoutParams
        }else{
            // 计算缩放比例（只能缩小，不能放大）
            val scaleX = containerWidth.toFloat() / imageSize
            // Example with density 1: sizes 50, 8 and 15 give totalSize 73.
            val scaleY = containerHeight.toFloat() / totalSize
            // Example: a 40×60 container gives scaleX 0.8 and scaleY about 0.82, so scale 0.8; a
            // 200×100 container gives scale 1 because the scale never exceeds 1.
            val scale = min(min(scaleX, scaleY), 1f)

            // 按比例缩小尺寸，关闭按钮有最大限制
            val closeSizeScaled = min(closeSize.toFloat() * scale, closeSize.toFloat()).toInt()
            val dividerHeightScaled = (dividerHeight * scale).toInt()
            // The image takes all height left after the scaled close button and divider, capped by
            // width, so it can grow past imageSize. Example 40×60: close 12, divider 6, image
            // min(42, 40) = 40.
            val imageSizeScaled = min(containerHeight - dividerHeightScaled - closeSizeScaled, containerWidth)

            // 更新关闭按钮
            val closeLayoutParams = closeButton.layoutParams as? ViewGroup.MarginLayoutParams
            closeLayoutParams?.apply {
                width = closeSizeScaled;
                height = closeSizeScaled;
                // Centers the whole stack vertically; for 40×60 this is (60-12-6-40)/2 = 1.
                topMargin = (containerHeight - closeSizeScaled -  dividerHeightScaled -  imageSizeScaled )/ 2
                rightMargin = (containerWidth - imageSizeScaled )/ 2
            }
            closeButton.layoutParams = closeLayoutParams
             // 更新分割线
            val dividerLayoutParams = divider.layoutParams
            dividerLayoutParams?.height = dividerHeightScaled
            divider.layoutParams = dividerLayoutParams
            // 更新图片：填充可用空间
            val imageLayoutParams = imageView.layoutParams as? ViewGroup.MarginLayoutParams
            imageLayoutParams?.apply {
                width = imageSizeScaled
                height = imageSizeScaled
                // The same right margin as the close button keeps both centered on one vertical
                // axis.
                rightMargin = (containerWidth - imageSizeScaled )/ 2
            }
            imageView.layoutParams = imageLayoutParams
        }
    }
    // ==================== 事件监听 ====================
    /**
     * 布局完成时回调，获取实际容器尺寸并调用 updateLayout()
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val w = r - l
        val h = b - t
        // updateLayout runs only on a positive size that differs from the stored one, so the
        // layout pass its param changes trigger ends here instead of looping.
        if (w > 0 && h > 0 && (containerWidth != w || containerHeight != h)) {
            containerWidth = w
            containerHeight = h
            updateLayout()
        }
    }
    // ==================== 统计上报 ====================

    /**
     * 上报统计事件
     * @param defaultEvent 默认事件名
     * @param eventName 自定义事件名
     */
    fun logEvent(defaultEvent:String?,eventName:String?) {
        // A null or blank eventName logs nothing. Example: defaultEvent null and eventName "-点击"
        // log "互动广告-点击".
        if (eventName?.isNotBlank() ==true) {
            val event =
                (if (defaultEvent.isNullOrBlank()) "互动广告" else defaultEvent) + eventName
            StatisticLogger.instance.logEvent(event)
        }
    }
}
