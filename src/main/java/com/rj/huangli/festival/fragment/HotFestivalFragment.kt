/*
 * Builds a list of upcoming festivals in two year sections and opens a festival's detail page when
 * a row is tapped. The first section covers the rest of the current year and the second covers the
 * next year up to the same calendar day. initViews wires the list, shows the loading state and
 * calls requestFestivals. That method fills the shared lists on a background thread and then posts
 * bindFestivalList to the main thread. The items, section headers, per-header counts and last
 * query date live in the companion object, so every instance shares them and skips the rebuild
 * when they are non-empty and were filled on the same day.
 */
package com.rj.huangli.festival.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.rj.adsdk.view.LoadingView
import com.rj.huangli.R
import com.rj.huangli.bean.FestivalSolarTermItem
import com.rj.huangli.festival.FestivalManager
import com.rj.huangli.festival.OneFestivalDetailActivity
import com.rj.huangli.festival.adapter.HotFestivalAdapter
import com.rj.huangli.fragment.CalendarBaseFragment
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.utils.getSize
import com.rj.huangli.utils.RapidClickGuard
import com.rj.huangli.view.PinnedHeaderListView
import com.app.util.Analytics
import com.rj.util.thread.ThreadUtils
import java.util.Calendar

/**
 * Klass: HotFestivalFragment.kt
 * Describe:热门节日fragment
 */
class HotFestivalFragment : CalendarBaseFragment() {
  private var listView: PinnedHeaderListView? = null
  private var loadingView: LoadingView? = null
  private var adapter: HotFestivalAdapter? = null
  /**
   * Per-instance flag that makes requestFestivals ignore calls while a background fill is running;
   * the worker clears it before posting the bind.
   */
  private var isLoading: Boolean = false

  override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
    inflater?.inflate(R.layout.fragment_all_festival, parent, false)

  override fun initViews(rootView: View?) {
    initListView(rootView)
    updateLoadingState()
    requestFestivals()
  }

  private fun initListView(parentView: View?) {
    if (parentView == null) return
    listView = parentView.findViewById(R.id.lv_hot_festival)
    loadingView = parentView.findViewById(R.id.view_loading)
    // 初始化主列表
    adapter = HotFestivalAdapter(activity, festivalItems, titles, titleItemNums)

    listView?.also {
      it.setAdapter(adapter)
      // The adapter is also registered as the scroll listener, so it must implement the list's
      // scroll callback.
      it.setOnScrollListener(adapter)
      // 初始化titleview
      val titleView = layoutInflater.inflate(R.layout.view_festival_sticky_header, listView, false)
      // Inflated with the list as parent only for layout params, then handed to the list as its
      // pinned header.
      it.setPinnedHeaderView(titleView)
      // 点击跳转节日 详情页面
      it.setOnItemClickListener(object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          // 防快速点击
          if (RapidClickGuard.isRapidClick()) return
          // Only items that are a FestivalSolarTermItem open the detail page; a tap on any other
          // row is ignored.
          val item = parent.adapter.getItem(position)
          val festivalBean = item as? FestivalSolarTermItem

          if (festivalBean != null) {
            val calendar = festivalBean.calendar
            val festivalInfo = festivalBean.name
            val id = festivalBean.id

            OneFestivalDetailActivity.start(activity, calendar, festivalInfo, id)
            // 日历 - 节日集合页面事件追踪 热门节日点击
            Analytics.onEvent("节日集合页-热门节日-节日点击")
          }
        }
      })
    }
  }

  /**
   * 获取节日数据
   */
  private fun requestFestivals() {
    // The date check below is repeated under the lock on the worker thread, since another instance
    // may refill the shared list in between.
    if (isLoading) return
    val currentDate = Calendar.getInstance()
    // 当前日期是否和 记录的节日数据日期 一致，一致则不再请求
    if (CalendarUtil.isSameDay(currentDate, lastFestivalDate) && festivalItems.isNotEmpty()) return

    // Set before the background task starts so that a second call before it finishes returns at
    // the check above.
    isLoading = true
    // 获取节日
    ThreadUtils.executeInBackground(object : Runnable {
      override fun run() {
        // 数据填充
        synchronized(festivalItems) {
          // Rebuilds only if the shared data is still stale or empty, so two instances racing on
          // the same day fill it once.
          if (!CalendarUtil.isSameDay(Calendar.getInstance(), lastFestivalDate) || festivalItems.isEmpty()) {
            fillFestivalData()
          }
        }
        isLoading = false
        // 绑定数据
        ThreadUtils.runOnMainThread(object : Runnable {
          override fun run() {
            // UI updates must run on the main thread, so binding is posted there after the fill.
            bindFestivalList()
          }
        })
      }
    })
  }

  /**
   * 绑定节日列表数据
   */
  private fun bindFestivalList() {
    // With no items the loading view stays visible and the list keeps the state updateLoadingState
    // gave it.
    if (festivalItems.size > 0) {
      loadingView?.setVisibility(false)
      listView?.visibility = View.VISIBLE
      // The current companion arrays are passed again because fillFestivalData replaces titles and
      // titleItemNums with new arrays rather than editing the ones the adapter was built with.
      adapter?.updateData(festivalItems, titles, titleItemNums)
    }
  }

  /**
   * 填装数据
   */
  private fun fillFestivalData() {
    val currentDate = Calendar.getInstance()
    val year = currentDate[Calendar.YEAR]
    // The shared list is emptied and rebuilt in full; callers hold the festivalItems lock while
    // this runs.
    festivalItems.clear()

    // 1. 当前年剩余未结束的节日
    val currentYearFestivals = queryFestivalsFromDate(currentDate)
    val filterFestivals = filterFestivalTypes(currentYearFestivals)
    val pos: Int
    // With current-year results, two header slots are made and next year goes into slot 1;
    // otherwise a single slot is made and next year goes into slot 0.
    if (filterFestivals != null && filterFestivals.size > 0) {
      titles = arrayOfNulls<String>(2)
      titleItemNums = IntArray(2)
      titles!![0] = "$year" + "年"
      titleItemNums!![0] = filterFestivals.size
      festivalItems.addAll(filterFestivals)
      // 下一个将要填装的下标
      pos = 1
    } else {
      titles = arrayOfNulls<String>(1)
      titleItemNums = IntArray(1)
      pos = 0
    }
    // 2. 下一年1月1号到下一年今天的节日
    val nextYearDay = Calendar.getInstance()
    nextYearDay.setTimeInMillis(currentDate.getTimeInMillis())
    // For a current year Y, this keeps today's month and day in year Y+1, so the second section
    // runs from January 1 of Y+1 up to and including that day.
    nextYearDay[Calendar.YEAR] = year + 1
    val nextYearFestivals = queryFestivalsFromYearStart(nextYearDay)
    val filterNextYearFestivals = filterFestivalTypes(nextYearFestivals)
    if (filterNextYearFestivals != null && filterNextYearFestivals.size > 0) {
      titles!![pos] = "${year + 1}年"
      titleItemNums!![pos] = filterNextYearFestivals.size
      festivalItems.addAll(filterNextYearFestivals)
    }
    // 更新为最新查询日期
    lastFestivalDate = Calendar.getInstance()
  }

  private fun updateLoadingState() {
    // Data already filled by an earlier instance on the same day shows the list at once, because
    // requestFestivals will then return without binding.
    if (getSize(festivalItems) <= 0) {
      loadingView?.setVisibility(true)
      listView?.visibility = View.INVISIBLE
    } else {
      loadingView?.setVisibility(false)
      listView?.visibility = View.VISIBLE
    }
  }

  // 查询从某一天到当年结束的所有节日
  private fun queryFestivalsFromDate(fromDate: Calendar): List<FestivalSolarTermItem?>? {
    val fromCal = Calendar.getInstance()
    fromCal.setTimeInMillis(fromDate.getTimeInMillis())
    val toCal = Calendar.getInstance()
    // 获取当年年份
    val year = fromDate[Calendar.YEAR]
    // 到当年年底的12月31号
    toCal[year, Calendar.DECEMBER] = 31
    return queryFestivalsBetween(fromCal, toCal)
  }


  // 查询某年1月1号到某一天的所有节日
  private fun queryFestivalsFromYearStart(toDate: Calendar): List<FestivalSolarTermItem?>? {
    val fromCal = Calendar.getInstance()
    // 获取某年的年份
    val year = toDate[Calendar.YEAR]
    // 从当年的1月1号开始
    fromCal[year, Calendar.JANUARY] = 1
    val toCal = Calendar.getInstance()
    toCal.setTimeInMillis(toDate.getTimeInMillis())
    return queryFestivalsBetween(fromCal, toCal)
  }

  //   查询一段时间内的所有节日
  private fun queryFestivalsBetween(fromDate: Calendar, toDate: Calendar): List<FestivalSolarTermItem?> {
    val fromCal = Calendar.getInstance()
    fromCal.setTimeInMillis(fromDate.getTimeInMillis())
    // 清除时分秒
    fromCal[Calendar.HOUR_OF_DAY] = 0
    fromCal[Calendar.MINUTE] = 0
    fromCal[Calendar.SECOND] = 0
    fromCal[Calendar.MILLISECOND] = 0
    val tempCalendar = Calendar.getInstance()
    tempCalendar.setTimeInMillis(toDate.getTimeInMillis())
    tempCalendar[Calendar.HOUR_OF_DAY] = 0
    tempCalendar[Calendar.MINUTE] = 0
    tempCalendar[Calendar.SECOND] = 0
    tempCalendar[Calendar.MILLISECOND] = 0
    val allSolarFestivals: MutableList<FestivalSolarTermItem?> = ArrayList()
    // Inclusive walk, one day per pass: from the 5th to the 7th of a month gives three calls to
    // getFestivalsOfDay. Each festival becomes an item stamped with that day's midnight time.
    while (!fromCal.after(tempCalendar)) {
      // 查询某一天的节日
      val dayFestivals = FestivalManager.getFestivalsOfDay(fromCal)
      if (dayFestivals != null && dayFestivals.size > 0) {
        for (festivalInfo in dayFestivals) {
          val festivalItem = FestivalSolarTermItem()
          festivalItem.id = festivalInfo.festivalId
          festivalItem.timeInMillis = fromCal.getTimeInMillis()
          festivalItem.name = festivalInfo.name
          festivalItem.type = festivalInfo.type
          allSolarFestivals.add(festivalItem)
        }
      }
      fromCal.add(Calendar.DAY_OF_MONTH, 1)
    }

    return allSolarFestivals
  }

  /**
   * 过滤查询到的节日数据，只保留类型为 0、1、2 的节日
   */
  private fun filterFestivalTypes(festivals: List<FestivalSolarTermItem?>?): List<FestivalSolarTermItem>? {
    // Returns null when the input is null or empty; otherwise it returns a list, which may be
    // empty if no item has type 0, 1 or 2.
    var filterFestivals: MutableList<FestivalSolarTermItem>? = null
    if (festivals != null && festivals.size > 0) {
      filterFestivals = ArrayList<FestivalSolarTermItem>()
      for (festivalInfo in festivals) {
        // 只保留类型为 0、1、2 的节日
        if (festivalInfo!!.type == 0 ||
          festivalInfo.type == 1 ||
          festivalInfo.type == 2
        ) {
          filterFestivals.add(festivalInfo)
        }
      }
    }
    return filterFestivals
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Shared across all instances of this fragment, so the data outlives any single view and is
   * reused by the next one.
   */
  companion object {
    // 上一次查询到的节日数据的日期，如果当前日期和此日期一致就不再重新请求了
    private var lastFestivalDate: Calendar? = null

    // 节日数据
    private val festivalItems: MutableList<FestivalSolarTermItem?> = ArrayList<FestivalSolarTermItem?>()
    // 标题数据
    private var titles = arrayOfNulls<String?>(0)
    // 标题数量
    private var titleItemNums = IntArray(0)
  }
}
