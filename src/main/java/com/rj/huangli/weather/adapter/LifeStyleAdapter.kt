package com.rj.huangli.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.rj.huangli.R
import com.rj.huangli.http.entity.card.CardCommon
import com.rj.huangli.utils.ImageLoader

/** Grid of the life-index and life-style ad items: icon and title each. */
class LifeStyleAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<CardCommon.CardItem?>? = null

    fun setItems(items: List<CardCommon.CardItem?>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getCardItem(position: Int): CardCommon.CardItem? = items?.getOrNull(position)

    override fun getCount(): Int = items?.size ?: 0

    override fun getItem(position: Int): Any? = getCardItem(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_weather_life_style, parent, false)
        val item = getCardItem(position)
        view.findViewById<TextView>(R.id.tv_life_style_title).text = item?.title
        ImageLoader.loadImageWithPlaceholder(context, item?.imgUrl, view.findViewById<ImageView>(R.id.iv_life_style_icon),
            R.drawable.weather_life_style_icon_default, R.drawable.weather_life_style_icon_default)
        return view
    }
}
