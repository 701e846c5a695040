/*
 * Shows FortuneTipsItem rows inflated from item_fortune_strategy. getView recycles rows through
 * the holder kept in the view tag and fills the icon, the label and the description from the item
 * at that position. setData only replaces the list, so the caller refreshes the hosting view.
 */
package com.rj.huangli.http.entity.tab.fortune

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.rj.huangli.R

class FortuneTipsAdapter(val mContext: Context?) : BaseAdapter() {

    private var mData: List<FortuneTips.FortuneTipsItem>? = null

    fun setData(data: List<FortuneTips.FortuneTipsItem>?) {
        mData = data
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: TipsItemViewHolder
        val localView: View
        if (convertView == null) {
            localView = View.inflate(mContext, R.layout.item_fortune_strategy, null)
            holder = TipsItemViewHolder(localView)
            localView.tag = holder
        } else {
            localView = convertView
            // The cast holds because every row this adapter inflates gets a TipsItemViewHolder as
            // its tag before it is returned.
            holder = convertView.tag as TipsItemViewHolder
        }

        // For a null item nothing is set, so a recycled row keeps its previous content.
        with(getItem(position)) {
            if (this != null) {
                holder.luckyIconIv.setImageResource(iconResId)
                // Title and value are joined with no separator, and string templating turns a null
                // part into the text "null"; title "Color" with value "Red" shows "ColorRed".
                holder.luckyTv.text = title + value
                holder.luckySuggestTv.text = this.desc
            }
        }

        return localView
    }

    override fun getItem(position: Int): FortuneTips.FortuneTipsItem? {
        return mData?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mData?.size ?: 0
    }

    class TipsItemViewHolder(itemView: View) {
        val luckyIconIv: ImageView = itemView.findViewById(R.id.luckyIconIv)
        val luckyTv: TextView = itemView.findViewById(R.id.luckyTv)
        val luckySuggestTv: TextView = itemView.findViewById(R.id.luckySuggestTv)
    }
}
