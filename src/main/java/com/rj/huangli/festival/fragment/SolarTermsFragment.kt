/*
 * Builds a list of 24 solar terms under one or two year headers and opens the detail page for a
 * tapped term. It starts with the current-year terms returned by LunarFormatter and tops up the
 * count from next year. The data is loaded synchronously and kept per instance each time the view
 * is created. initViews must call loadSolarTerms first, because that method creates the adapter
 * that initListView attaches to the list.
 */
package com.rj.huangli.festival.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.rj.huangli.R
import com.rj.huangli.bean.FestivalSolarTermItem
import com.rj.huangli.festival.OneFestivalDetailActivity
import com.rj.huangli.festival.adapter.SolarTermAdapter
import com.rj.huangli.fragment.CalendarBaseFragment
import com.rj.huangli.lunar.LunarFormatter
import com.rj.huangli.utils.RapidClickGuard
import com.rj.huangli.view.PinnedHeaderListView
import com.app.util.Analytics
import java.util.Calendar

/**
 * Klass: SolarTermsFragment.kt
 * Describe:二十四节气fragment
 */
class SolarTermsFragment : CalendarBaseFragment() {
  private var listView: PinnedHeaderListView? = null
  private var adapter: SolarTermAdapter? = null
  // 24节气集合
  private val solarTermItems: MutableList<FestivalSolarTermItem?> = ArrayList<FestivalSolarTermItem?>()

  override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater?.inflate(R.layout.fragment_solar_terms, parent, false)

  override fun initViews(rootView: View?) {
    // 获取24节气
    loadSolarTerms()
    // 页面
    initListView(rootView)
  }

  /**
   * 当前年剩余节气，或者当前年一整年的节气
   */
  private fun loadSolarTerms() {
    val currentDate = Calendar.getInstance()
    val year = currentDate[Calendar.YEAR]
    solarTermItems.clear()
    // 1. 当前年剩余未结束的 节气|当前年全部24节气
    val currentYearSolarTerms = LunarFormatter.getSolarTermsForYear(year, currentDate)
    val trems: Array<String?>
    val termItemNums: IntArray
    // Starts at 24 so that, when the current year returns nothing, the full count is requested
    // from next year under header slot 0.
    var endCount = 24
    var pos: Int
    if (currentYearSolarTerms != null && currentYearSolarTerms.size > 0) {
      // With 24 or more current-year terms only one header slot is made, and endCount becomes zero
      // or less, so the next-year block is skipped.
      if (currentYearSolarTerms.size >= 24) {
        trems = arrayOfNulls<String>(1)
        termItemNums = IntArray(1)
      } else {
        trems = arrayOfNulls<String>(2)
        termItemNums = IntArray(2)
      }
      trems[0] = "$year" + "年"
      termItemNums[0] = currentYearSolarTerms.size
      solarTermItems.addAll(currentYearSolarTerms)
      // Example: if 5 current-year terms are returned, endCount is 19, the headers are the current
      // and next year, and the counts are 5 and at most 19.
      endCount = 24 - currentYearSolarTerms.size

      // 下一个将要填装的下标
      pos = 1
    } else {
      trems = arrayOfNulls<String>(1)
      termItemNums = IntArray(1)
      pos = 0
    }
    // 2. 下一年补足剩余的节气（共24个，减去当前年已有的）
    if (endCount > 0) {
      val nextYear = year.plus(1)
      // Asks for only the missing count, so the two sections together hold at most 24 terms.
      val nextYearRemainTerms = LunarFormatter.getSolarTermsNextYear(nextYear, endCount)
      if (nextYearRemainTerms != null && nextYearRemainTerms.size > 0) {
        trems[pos] = "$nextYear" + "年"
        termItemNums[pos] = nextYearRemainTerms.size
        solarTermItems.addAll(nextYearRemainTerms)
      }
    }
    // 初始化主列表
    adapter = SolarTermAdapter(activity, solarTermItems, trems, termItemNums)
  }

  private fun initListView(parentView: View?) {
    if (parentView == null) return
    listView = parentView.findViewById(R.id.lv_solar_terms)

    listView?.also {
      // The adapter was created by loadSolarTerms, which initViews runs before this method.
      it.setAdapter(adapter)
      it.setOnScrollListener(adapter)
      // 初始化titleview
      val titleView = layoutInflater.inflate(R.layout.view_festival_sticky_header, listView, false)
      it.setPinnedHeaderView(titleView)
      // 点击跳转节日 详情页面
      it.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          // 防快速点击
          if (RapidClickGuard.isRapidClick()) return
          val item = parent.adapter.getItem(position)
          // Only items that are a FestivalSolarTermItem open the detail page; a tap on any other
          // row is ignored.
          val festivalItem = item as? FestivalSolarTermItem
          if (festivalItem != null) {
            OneFestivalDetailActivity.start(activity, festivalItem.calendar, festivalItem.name, festivalItem.id)
            // 日历 - 节日集合页面事件追踪 二十四节气点击
            Analytics.onEvent("节日集合页-二十四节气-节日点击")
          }
        }
      })
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
