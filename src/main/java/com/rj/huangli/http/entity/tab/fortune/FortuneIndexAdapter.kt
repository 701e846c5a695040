/*
 * Shows one row per SubIndex in an AdapterView, each row inflated from item_fortune_category.
 * setData only swaps the list reference, so refreshing the hosting view is left to the caller.
 * getView reuses recycled rows through the holder stored in the view tag. It then hands the item
 * at that position to CategoryFortuneViewHolder, whose tag value picks the label, icon and bar
 * colour and whose index fills the bar and score text.
 */
package com.rj.huangli.http.entity.tab.fortune

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.rj.huangli.R
import com.rj.huangli.view.KiiProgressBar

@Suppress("SpellCheckingInspection")
class FortuneIndexAdapter(val mContext: Context?) : BaseAdapter() {

    /**
     * Null and empty lists both give a count of 0, so getView and getItem are not reached for a
     * missing list.
     */
    private var mData: List<SubIndex>? = null

    fun setData(data: List<SubIndex>?) {
        mData = data
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val holder: CategoryFortuneViewHolder
        val localView: View
        // A fresh row gets its holder stored as its tag, so a recycled convertView here always
        // carries a CategoryFortuneViewHolder to cast back.
        if (convertView == null) {
            localView = View.inflate(mContext, R.layout.item_fortune_category, null)
            holder = CategoryFortuneViewHolder(localView)
            localView.tag = holder
        } else {
            localView = convertView
            holder = convertView.tag as CategoryFortuneViewHolder
        }

        // A null item passes through here and is ignored by the holder's type check, so the row
        // keeps whatever it showed before.
        holder.onBindViewHolder(getItem(position))

        return localView
    }

    /**
     * The position is expected to be below getCount; with a null list this returns null instead of
     * failing.
     */
    override fun getItem(position: Int): SubIndex? {
        return mData?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mData?.size ?: 0
    }

    /**
     * Looks up the five child views once per inflated row, so later binds on a recycled row skip
     * the findViewById calls.
     */
    class CategoryFortuneViewHolder(itemView: View) {

        private val mCategoryIconIv: ImageView = itemView.findViewById(R.id.categoryIconIv)
        private val mCategoryTv: TextView = itemView.findViewById(R.id.categoryTv)
        private val mCategoryProgressBar: KiiProgressBar =
            itemView.findViewById(R.id.categoryProgressBar)
        private val mCategoryProgressTv: TextView = itemView.findViewById(R.id.categoryProgressTv)
        private val mCategorySuggestTv: TextView = itemView.findViewById(R.id.categorySuggestTv)

        /**
         * Takes Any? so getItem's nullable result can be passed straight in; anything that is not
         * a SubIndex is skipped.
         */
        fun onBindViewHolder(indexItem: Any?) {
            try {

                if (indexItem is SubIndex) {
                    // Tag selects the category: 0 is money, 1 health, 2 work, and any other value,
                    // negative or above 2 included, falls through to love.
                    when (indexItem.tag) {
                        0 -> {
                            mCategoryTv.text =
                                mCategoryTv.context.getString(R.string.fortune_category_money)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_rich)
                            val color = Color.parseColor("#f59616")
                            mCategoryProgressBar.setProgressBarColor(color)
                        }
                        1 -> {
                            mCategoryTv.text =
                                mCategoryTv.context.getString(R.string.fortune_category_health)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_health)
                            val color = Color.parseColor("#22bb55")
                            mCategoryProgressBar.setProgressBarColor(color)
                        }
                        2 -> {
                            mCategoryTv.text =
                                mCategoryTv.context.getString(R.string.fortune_category_work)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_work)
                            val color = Color.parseColor("#397dfe")
                            mCategoryProgressBar.setProgressBarColor(color)
                        }
                        else -> {
                            mCategoryTv.text =
                                mCategoryTv.context.getString(R.string.fortune_category_love)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_love)
                            val color = Color.parseColor("#ff5050")
                            mCategoryProgressBar.setProgressBarColor(color)
                        }
                    }

                    // The same index drives both the bar and the label, so an index of 72 shows a
                    // bar set to 72 and the text "72分".
                    mCategoryProgressBar.setProgress(indexItem.index)
                    mCategoryProgressTv.text = "${indexItem.index}分"
                    // An empty or null analysis leaves the suggestion text unchanged, so a
                    // recycled row can still show the previous item's text.
                    if (!TextUtils.isEmpty(indexItem.analysis)) {
                        mCategorySuggestTv.text = indexItem.analysis
                    }
                }
            } catch (e: Exception) {
            }
        }

    }
}
