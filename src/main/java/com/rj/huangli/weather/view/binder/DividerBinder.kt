/*
 * Draws a plain horizontal band in the main background colour as a separator between cards. The
 * view is built once in code and carries no data, so binding has nothing to do.
 */
package com.rj.huangli.weather.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.home.base.binder.ItemBinder
import com.rj.huangli.home.calendar.model.CalendarCardModel
import com.rj.huangli.utils.DensityUtils
import com.rj.huangli.widget.multitype.BaseViewHolder

class DividerBinder: ItemBinder<CalendarCardModel, BaseViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = View(parent.context)
        // The width fills the parent, and the height is 10dp converted to pixels through
        // DensityUtils.
        view.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dpToPx(10f)
        )
        // The colour is resolved through the application instance rather than the parent's
        // context.
        view.setBackgroundColor(ContextCompat.getColor(CalendarApplication.getInstance(), R.color.main_bg))
        return BaseViewHolder(view)
    }

    /**
     * This is left empty because nothing in the CalendarCardModel changes how the divider looks.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, item: CalendarCardModel) {

    }
}
