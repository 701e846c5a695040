/*
 * Weather tab screen that shows the stored city's weather as a list under a header view, with a
 * title bar that fills in white as the header scrolls away. Each time it becomes visible it calls
 * refreshForCity, which starts a location lookup when no city is stored, or otherwise asks
 * WeatherPresenter for weather; the presenter answers through onFetchSuccess or onFetchFailed. The
 * locating and requesting flags let only one lookup and one request run at a time, and the
 * callbacks clear them. The first load uses the presenter's local fetch, then calls loadWeather
 * when that result has no weatherInfo or the city is stale. updateViews then picks content or
 * error state from whether weatherInfo is set.
 */
package com.rj.huangli.weather

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rj.adsdk.util.limitclick.RjAdLimitClickListener
import com.rj.adsdk.view.ErrorView
import com.rj.adsdk.view.LoadingView
import com.rj.huangli.R
import com.rj.huangli.activity.ChooseCityActivity
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.bean.CommonCity
import com.rj.huangli.data.UserCityPrefs
import com.rj.huangli.home.HomeActivity
import com.rj.huangli.home.base.binder.AdBinder
import com.rj.huangli.home.base.binder.AdFallbackBinder
import com.rj.huangli.home.base.model.AdFeedItem
import com.rj.huangli.home.calendar.model.CalendarCardModel
import com.rj.huangli.home.ui.fragment.BaseTabFragment
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.prefs.LocalPushPrefs
import com.rj.huangli.prefs.WeatherPrefs
import com.rj.huangli.utils.DensityUtils
import com.rj.huangli.utils.isNetworkAvailable
import com.rj.huangli.utils.OnLimitClickListener
import com.rj.huangli.utils.ThrottledClickListener
import com.rj.huangli.utils.location.LocationFetcher
import com.rj.huangli.utils.location.LocationListener
import com.rj.huangli.view.RefreshHeaderHandler
import com.rj.huangli.view.RefreshLayout
import com.rj.huangli.weather.model.CardListHolder
import com.rj.huangli.weather.model.DailyWeatherHolder
import com.rj.huangli.weather.model.HourlyWeatherHolder
import com.rj.huangli.weather.presenter.WeatherPresenter
import com.rj.huangli.weather.view.WeatherHeaderView
import com.rj.huangli.weather.view.binder.DailyWeatherBinder
import com.rj.huangli.weather.view.binder.DividerBinder
import com.rj.huangli.weather.view.binder.HourlyWeatherBinder
import com.rj.huangli.weather.view.binder.LifeStyleBinder
import com.rj.huangli.widget.multitype.HeaderBinder
import com.rj.huangli.widget.multitype.MultiTypeAdapter
import com.app.util.ToastUtils
import com.rj.util.analytics.EventTracker

class WeatherFragment : BaseTabFragment(), OnLimitClickListener, IWeatherView {

    companion object {
        /**
         * A null context is ignored; otherwise HomeActivity.start is called with 2.
         */
        fun launch(context: Context?) {
            if (context == null) return
            HomeActivity.start(context, 2)
        }
    }

    /** 背景图 */
    private var bgView: ImageView? = null
    /** 标题栏 */
    private var titleBar: View? = null
    /** 标题位置图标 */
    private var locationIcon: ImageView? = null
    /** 标题城市名称 */
    private var titleText: TextView? = null
    /** 切换 */
    private var switchText: TextView? = null
    /** 标题下划线 */
    private var titleDivider: View? = null
    /** 错误视图 */
    private var errorView: ErrorView? = null
    /** 加载视图 */
    private var loadingView: LoadingView? = null
    /** 刷新布局 */
    private var refreshLayout: RefreshLayout? = null
    /** 顶部天气视图 */
    private var headerView: WeatherHeaderView? = null
    /** 列表 */
    private var recyclerView: RecyclerView? = null
    /** 布局管理器 */
    private var layoutManager: LinearLayoutManager? = null
    /** 适配器 */
    private var adapter: MultiTypeAdapter? = null
    /** 定位帮助类 */
    private var locationHelper: LocationFetcher? = null
    /** presenter */
    private var presenter: WeatherPresenter? = null
    /** 首次加载 */
    private var firstLoad = true
    /** 当前城市 */
    private var city: CommonCity? = null
    /** 天气信息 */
    private var weatherInfo: WeatherDetailEntity.WeatherInfo? = null
    /** 是否正在定位中 */
    private var locating = false
    /** 是否正在请求 */
    private var requesting = false
    /** 标题透明度 */
    private var headerAlpha = 0f
    /** 标题栏色值 */
    private var titleDark = false
    /** 标题栏填充 */
    private var titleBarFilled = false
    /** 滚动阈值 */
    private val scrollThreshold = DensityUtils.dp2px(100f)

    /**
     * Inflates without attaching to the container; a null inflater yields a null view.
     */
    override fun inflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.activity_weather_detail, container, false)
    }

    /**
     * Returns early when no activity is attached, and wires views only when a view is given. The
     * presenter is created last, so until then the presenter?. calls in refreshForCity and
     * requestWeather do nothing.
     */
    override fun setupViews(view: View?) {
        val activity = activity ?: return

        view?.let {
            bgView = it.findViewById(R.id.view_bg)
            titleBar = it.findViewById(R.id.rl_title_bar)
            this@WeatherFragment.activity?.setClipPaddingView(titleBar)
            // Clicks on the city area go through ThrottledClickListener before reaching this
            // fragment's onClick.
            it.findViewById<View>(R.id.ll_title_city).setOnClickListener(ThrottledClickListener(this))
            locationIcon = it.findViewById(R.id.iv_location)
            titleText = it.findViewById(R.id.tv_title)
            switchText = it.findViewById(R.id.tv_switch)
            titleDivider = it.findViewById(R.id.title_divider)
            // Shows the stored city's Chinese name, or "--" while no city is stored.
            updateCityTitle()

            errorView = it.findViewById(R.id.view_error)
            loadingView = it.findViewById(R.id.view_loading)
            refreshLayout = it.findViewById(R.id.refresh_layout)
            refreshLayout?.apply {
                setHeader(RefreshHeaderHandler(activity))
                setRefreshListener(object : RefreshLayout.RefreshListener {
                    override fun onRefreshEvent() {
                        // Pull-to-refresh forces a request with needRotate set, but requestWeather
                        // drops it while another request is still running.
                        requestWeather(true, true)
                        EventTracker.onEvent("天气-下拉刷新")
                    }

                    override fun onLoadMoreEvent() {

                    }
                })
            }
            setupList(it, activity)
            presenter = WeatherPresenter(this)

            LocalPushPrefs.recordUserAction(2)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            EventTracker.onEvent("天气页-曝光")
        }
    }

    /**
     * Starts the header's ad side (stopped again in onSupportInvisible) and rechecks the stored
     * city without forcing, so a city stored while the page was hidden is loaded on return.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        headerView?.startAdSide()
        refreshForCity(needRotate = false, force = false)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        headerView?.stopAdSide()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ll_title_city) {
            ChooseCityActivity.openChooseCity(context)
            EventTracker.onEvent("天气-切换城市-点击")
        }
    }

    /**
     * Builds the list: headerView becomes the adapter header, and the scroll listener drives the
     * title bar's fill, divider and colors from where that header sits.
     */
    private fun setupList(view: View, activity: Activity) {
        recyclerView = view.findViewById(R.id.rv_weather)
        layoutManager = LinearLayoutManager(activity).apply { recyclerView?.layoutManager = this }

        headerView = WeatherHeaderView(activity).apply {
            setWeatherChangeListener(object : WeatherHeaderView.WeatherChangeListener {
                override fun onHeaderBgChanged(bgDrawable: Drawable?, frontDrawable: Drawable?) {
                    // The header supplies the page background: bgDrawable as the view background
                    // and frontDrawable as its image; a null drawable leaves the current one in
                    // place.
                    bgDrawable?.let { bgView?.background = it }
                    frontDrawable?.let { bgView?.setImageDrawable(it) }
                }

            })
        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this@WeatherFragment.recyclerView?.apply {
                    // Enables overscroll effects while scrolling down and disables them while
                    // scrolling up; the mode is written only when it actually changes.
                    if (dy > 0) {
                        if (overScrollMode != View.OVER_SCROLL_ALWAYS) {
                            overScrollMode = View.OVER_SCROLL_ALWAYS
                        }
                    } else if (dy < 0) {
                        if (overScrollMode != View.OVER_SCROLL_NEVER) {
                            overScrollMode = View.OVER_SCROLL_NEVER
                        }
                    }
                }

                headerView?.let {
                    // The header's bottom edge relative to the list, which shrinks toward 0 as the
                    // header scrolls off the top.
                    val height = it.bottom
                    val topViewPosition: Int = layoutManager?.findFirstVisibleItemPosition() ?: 0

                    // Fading runs only while the header is still the first visible item and part
                    // of it is on screen; titleBarFilled marks that the fade branch has run.
                    if (height > 0 && topViewPosition == 0) {
                        titleBarFilled = true

                        // The fill grows as the header's bottom rises toward the threshold, clamped
                        // to 0..1.
                        var alpha = 1 - height.toFloat() / scrollThreshold

                        // Clamps to 0..1. Example with a threshold of 300 px: a header bottom of
                        // 150 gives 1 - 0.5 = 0.5, while a bottom of 450 gives -0.5, clamped to 0
                        // (fully transparent).
                        alpha = if (alpha < 0) 0f else if (alpha > 1) 1f else alpha
                        // Skips repainting when the alpha equals the one last applied.
                        if (headerAlpha != alpha) {
                            try {
                                // 按滚动比例设置标题栏白色背景的透明度
                                val alphaHex = Integer.toHexString((alpha * 255).toInt())
                                // Builds an #AARRGGBB white. Alpha 0.5 gives 127 = "7f", so
                                // "#7fffffff"; alpha 0.02 gives 5 = "5", padded to "05" so the
                                // string keeps eight hex digits.
                                val fillColor = StringBuilder().apply {
                                    append('#')
                                    append(if (alphaHex.length == 1) "0" else "")
                                    append(alphaHex)
                                    append("ffffff")
                                }.toString()
                                titleBar?.setBackgroundColor(Color.parseColor(fillColor))
                                // headerAlpha is recorded only after the color was applied, so a
                                // parse failure leaves it unchanged and the next scroll tries
                                // again.
                                headerAlpha = alpha
                            } catch (e: Exception) {
                                /* no-op */
                            }
                            setDividerVisible(false)
                            // Title switches to dark colors once the fill passes 0.3 alpha and
                            // back to white at or below it.
                            setTitleDark(alpha > 0.3)
                        }
                    }

                    when {
                        // Scrolling up with the header's top at 0 means the list is back at its
                        // top: the bar becomes transparent with a light title and no divider.
                        dy < 0 && it.top == 0 -> {
                            titleBar?.setBackgroundColor(Color.TRANSPARENT)
                            setDividerVisible(false)
                            setTitleDark(false)
                            return@let
                        }

                        // Once the header is no longer the first visible item while scrolling
                        // down, the bar turns solid white with divider and dark title; clearing
                        // titleBarFilled makes this run once until the fade branch sets it again.
                        dy > 0 && topViewPosition > 0 && titleBarFilled -> {
                            titleBarFilled = false
                            titleBar?.setBackgroundColor(Color.WHITE)
                            setDividerVisible(true)
                            setTitleDark(true)
                            return@let
                        }

                        else -> {

                        }
                    }
                }
            }
        })

        adapter = MultiTypeAdapter().apply {
            registerHeader(object : HeaderBinder() {
                override fun onCreateHeaderView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
                    // Returns the already built headerView instead of inflating, so the instance
                    // that receives updateWeather is the one on screen.
                    return headerView
                }
            })
            // 7days 模块
            register(DailyWeatherHolder::class.java, DailyWeatherBinder())
            // 24hours 模块
            register(HourlyWeatherHolder::class.java, HourlyWeatherBinder())
            // 农历 日历 模块
            register(CalendarCardModel::class.java, DividerBinder())
            // 生活指数 模块
            register(CardListHolder::class.java, LifeStyleBinder())

            // AdFeedItem gets two binders, both given the activity before registration;
            // AdFeedClassLinker chooses one per item.
            AdBinder().also { it.activity = activity }.also { binder ->
                AdFallbackBinder().also { it.activity = activity }.also { fallbackBinder ->
                    register(AdFeedItem::class.java).to(binder, fallbackBinder).withClassLinker(AdFeedClassLinker)
                }
            }
        }
        recyclerView?.adapter = adapter
    }

    /**
     * Changes visibility only when it differs from the requested state.
     */
    private fun setDividerVisible(visible: Boolean) {
        titleDivider?.apply {
            if (visible && visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            } else if (!visible && visibility != View.GONE) {
                visibility = View.GONE
            }
        }
    }

    /**
     * titleDark holds the state last applied, so colors are set only on a change: dark uses
     * text_gray1 for icon and title plus the dark switch color list; light clears the icon tint
     * and uses white.
     */
    private fun setTitleDark(dark: Boolean) {
        if (dark && !titleDark) {
            titleDark = true
            ContextCompat.getColor(CalendarApplication.getInstance(), R.color.text_gray1).also {
                locationIcon?.setColorFilter(it)
                titleText?.setTextColor(it)
            }
            switchText?.setTextColor(ContextCompat.getColorStateList(CalendarApplication.getInstance(), R.color.weather_title_switch_color_dark))
        } else if (!dark && titleDark) {
            titleDark = false
            locationIcon?.clearColorFilter()
            titleText?.setTextColor(Color.WHITE)
            switchText?.setTextColor(ContextCompat.getColorStateList(CalendarApplication.getInstance(), R.color.weather_title_switch_color))
        }
    }

    private fun updateCityTitle() {
        titleText?.let {
            val userCity = UserCityPrefs.getUserCity(it.context)
            it.text = if (userCity == null) "--" else userCity.cityZh
        }
    }

    /**
     * 刷新当前城市天气
     *
     * @param force 强制刷新
     */
    private fun refreshForCity(needRotate: Boolean, force: Boolean) {
        // The city comes from preferences; with none stored, location decides it and the weather
        // request starts from the location callback instead.
        val userCity = UserCityPrefs.getUserCity(CalendarApplication.getInstance())
        if (userCity == null) {
            requestLocation(needRotate, force)
            return
        }

        // Returns when the stored city equals the one already loaded, so becoming visible again
        // does not refetch, unless the refresh is forced (the error view's retry); the null-city
        // path above requests a location instead.
        if (!force && city == userCity) return

        city = userCity
        // The first load reads only the presenter's local data; onFetchSuccess then decides
        // whether a loadWeather request follows.
        if (firstLoad) {
            presenter?.fetchWeatherLocal(userCity, false)
        } else {
            // Scrolls to the top only when the list can still scroll up (it is not already at the
            // top), then requests weather for the new city.
            recyclerView?.takeUnless {
                !it.canScrollVertically(-1)
            }?.scrollToPosition(0)
            requestWeather(needRotate, force)
        }
    }

    private fun requestLocation(needRotate: Boolean, force: Boolean) {
        // Ignores calls while a lookup is running; both listener callbacks clear locating.
        if (locating) return
        locating = true
        // The fetcher and its listener are built once, so the listener keeps the needRotate and
        // force values from the first call for every later lookup.
        if (locationHelper == null) {
            locationHelper = LocationFetcher(context, object : LocationListener {
                override fun onLocationSuccess(locatedCity: CommonCity?) {
                    locating = false
                    // A null located city only clears locating; a found city is saved to
                    // preferences, so later refreshes read it instead of locating again.
                    locatedCity?.also {
                        city = locatedCity
                        UserCityPrefs.saveUserCity(context, it)
                        requestWeather(needRotate, force)
                    }
                }

                override fun onLocationFailed() {
                    locating = false
                    // A failed lookup shows the error state only while no weather has been shown
                    // yet.
                    if (weatherInfo == null) {
                        updateViews()
                    }
                }
            })
        }
        locationHelper?.start(context)
    }

    private fun requestWeather(needRotate: Boolean, force: Boolean) {
        // requesting stays set until onFetchSuccess or onFetchFailed, so a second call before then
        // is dropped, forced or not.
        if (requesting) return
        requesting = true
        presenter?.loadWeather(city, needRotate, force)
    }

    override fun onFetchSuccess(data: Pair<WeatherDetailEntity, List<*>>) {
        requesting = false
        adapter?.let {
            val models = data.second
            // The list models from the presenter replace the adapter items as a whole.
            it.items = models
            it.notifyDataSetChanged()
        }
        val detail = data.first
        // A result without weatherInfo leaves the field as it was, so earlier weather stays shown.
        val fromHttp = detail.weatherInfo != null
        if (fromHttp) {
            weatherInfo = detail.weatherInfo
        }
        // First load: without weatherInfo it shows loading and requests; with it, it requests only
        // when WeatherPrefs reports this city stale. firstLoad is cleared either way, so later
        // results skip this block.
        if (firstLoad) {
            if (!fromHttp) {
                showLoadingState()
                requestWeather(needRotate = true, force = false)
            } else {
                if (WeatherPrefs.isCityWeatherStale(city)) {
                    requestWeather(needRotate = true, force = false)
                }
            }
            firstLoad = false
        }

        headerView?.updateWeather(weatherInfo, city)

        // Skipped when there is still no weather and a request is pending, as after an empty first
        // result, so the loading state stays until that request answers.
        if (weatherInfo != null || !requesting) {
            updateViews()
        }
    }

    /**
     * Clears requesting so later refreshes can run again, then shows content or error.
     */
    override fun onFetchFailed() {
        requesting = false
        updateViews()
    }

    /**
     * Ends the pull-to-refresh animation and reloads the title; without weather it shows error
     * status 1 when offline and 2 otherwise.
     */
    private fun updateViews() {
        refreshLayout?.apply {
            finishRefresh()
            updateCityTitle()
            if (weatherInfo == null) {
                if (isNetworkAvailable()) showStatus(2) else showStatus(1)
            } else {
                showContent()
            }
        }
    }

    /**
     * Loading, status and content each set the loading view, the refresh layout and the error view
     * together; status 2 is passed when the error view is hidden.
     */
    private fun showLoadingState() {
        setLoadingVisible(true)
        setRefreshVisible(false)
        showErrorView(false, 2)
    }

    private fun showStatus(status: Int) {
        setLoadingVisible(false)
        setRefreshVisible(false)
        showErrorView(true, status)
    }

    private fun showContent() {
        setLoadingVisible(false)
        setRefreshVisible(true)
        showErrorView(false, 2)
    }

    private fun setLoadingVisible(visible: Boolean) = loadingView?.setVisibility(visible)

    private fun setRefreshVisible(visible: Boolean) = refreshLayout?.setVisibility(if (visible) View.VISIBLE else View.GONE)

    private fun showErrorView(showView: Boolean, status: Int) {
        // Retry checks the network first: offline it stays on status 1 with a toast; otherwise it
        // shows loading and forces a refresh, which skips the same-city check in refreshForCity.
        errorView?.show(showView, status, object : RjAdLimitClickListener {
            override fun onClick(view: View?) {
                if (!isNetworkAvailable()) {
                    showStatus(1)
                    ToastUtils.showNetworkError()
                    return
                }

                showLoadingState()
                refreshForCity(needRotate = true, force = true)
            }
        })
    }
}
