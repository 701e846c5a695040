/*
 * Hosts the app's bottom tabs, each backed by a fragment that is reused from a cache, looked up
 * with findFragment, or created and loaded the first time it is shown. On setup it registers for
 * EventBus events, attaches a presenter and requests cloud tab data, shows default tabs at once,
 * stores the install channel and starts an upgrade check. Cloud replies are cached as JSON and
 * replace the tab bar; an error or an empty reply falls back to the default tabs. Back presses pop
 * the fragment stack or, after two presses within two seconds, close the activity. The companion
 * starts the activity with optional argument extras.
 */
package com.zalritra.appfleet.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.fleet.httplibrary.utils.json.JsonUtils
import com.zalritra.appfleet.BuildConfig
import com.zalritra.appfleet.R
import com.zalritra.appfleet.base.BaseSupportActivity
import com.zalritra.appfleet.base.BaseSupportFragment
import com.zalritra.appfleet.bean.CloudBean
import com.zalritra.appfleet.bean.TabEntity
import com.zalritra.appfleet.config.TabConfig
import com.zalritra.appfleet.constant.TabRules
import com.zalritra.appfleet.event.CalendarSelectEvent
import com.zalritra.appfleet.mvp.contract.CloudContract
import com.zalritra.appfleet.mvp.presenter.CloudPresenter
import com.zalritra.appfleet.ui.fragment.AlmanacFragment
import com.zalritra.appfleet.ui.fragment.CalendarFragment
import com.zalritra.appfleet.ui.fragment.NewsFragment
import com.zalritra.appfleet.ui.fragment.UserFragment
import com.zalritra.appfleet.utils.CalendarUtils
import com.zalritra.appfleet.utils.ChannelStore
import com.zalritra.appfleet.utils.CloudCache
import com.zalritra.appfleet.widget.tab.BottomTabLayout
import com.light2345.commonlib.utils.ToastUtils
import com.meituan.android.walle.WalleChannelReader
import com.jaltetor.upgradecore.manager.UpgradeManager
import kotlinx.android.synthetic.main.activity_main.main_activity_tab_layout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseSupportActivity(), CloudContract.CloudView, BottomTabLayout.OnTabListener {

    private var tabLayout: BottomTabLayout? = null
    /**
     * Maps tab index to fragment; created on the first showFragment call and filled as fragments
     * are found or created, so a cached tab is never looked up or created again.
     */
    private var fragmentCache: HashMap<Int, BaseSupportFragment>? = null

    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press can never exit.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Index of the tab shown last; showFragment updates it and showTab uses it as the tab to hide.
     */
    private var currentIndex: Int = TabRules.defaultIndex()

    /**
     * Created on first use, which is the attachView call in initViews.
     */
    private val mPresenter by lazy { CloudPresenter(this) }
    /**
     * Makes sure the upgrade check is started only once.
     */
    private var upgradeChecking = false

    override fun getContentId() = R.layout.activity_main

    override fun initViews() {
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setTransparentStatusBar()
        // Attached before fetchCloudData sends the request, so replies can come back through
        // onCloudLoaded or onError.
        mPresenter.attachView(this)
        fetchCloudData()
        // Shows the default tabs straight away; a later cloud reply replaces them.
        initTabLayout()
        initPlaceholder()
        getStatusBarHeight()
        checkUpgrade()
    }
    /**
     * Reads the install channel with WalleChannelReader, uses "official" when none or an empty one
     * is found, and stores it in ChannelStore; an exception is printed and leaves the channel
     * unset.
     */
    private fun getStatusBarHeight() {
        try {
            val channel = WalleChannelReader.getChannel(this, "official")
            val safeChannel = if (TextUtils.isEmpty(channel)) "official" else channel
            ChannelStore.setChannel(safeChannel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun fetchCloudData() {
        mPresenter.requestCloudData()
    }

    private fun initTabLayout() {
        tabLayout = main_activity_tab_layout
        tabLayout?.setTabListener(this)
        updateTabs(data = null)
    }

    private fun checkUpgrade() {
        var upgradeCallback =
            UpgradeListener()
        // Only the first call reaches UpgradeManager.checkUpdate; the flag stays set even if that
        // call throws, so later calls return here.
        if (upgradeChecking) {
            return
        } else {
            upgradeChecking = true
        }

        try {
            UpgradeManager.checkUpdate(this, false, upgradeCallback)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun showTab(index: Int) {
        // Switches from whatever tab was last shown.
        showFragment(index, currentIndex)
    }

    /**
     * Resolves both fragments in the same order, cache first, then queryFragment (caching a hit);
     * only the new tab may also be created and loaded into fl_content. Example: the first switch
     * from 0 to 2 takes the calendar fragment from the cache, finds no news fragment, creates and
     * loads one, then calls showHideFragment and sets currentIndex to 2.
     */
    private fun showFragment(index: Int, lastIndex: Int) {
        if (null == fragmentCache) {
            fragmentCache = HashMap()
        }
        var lastFragment: BaseSupportFragment? = null
        if (TabRules.isValid(lastIndex) && null != fragmentCache) {
            lastFragment = fragmentCache?.get(lastIndex)
        }
        if (null == lastFragment && TabRules.isValid(lastIndex)) {
            lastFragment = queryFragment(lastIndex)
            if (null != lastFragment) {
                fragmentCache?.put(lastIndex, lastFragment)
            }
        }

        var currentFragment: BaseSupportFragment? = null
        if (TabRules.isValid(index)) {
            currentFragment = fragmentCache?.get(index)
        }
        if (null == currentFragment && TabRules.isValid(index)) {
            currentFragment = queryFragment(index)
            if (null != currentFragment) {
                fragmentCache?.put(index, currentFragment)
            }
        }
        // Reached for a valid index with no existing fragment, and for any index outside 0–3,
        // where createFragment returns null and nothing is loaded or cached.
        if (null == currentFragment) {
            currentFragment = createFragment(index)
            if (null != currentFragment) {
                fragmentCache?.put(index, currentFragment)
                loadMultipleRootFragment(R.id.fl_content, 0, currentFragment)
            }

        }
        // currentIndex is set even when no fragment was resolved for index.
        showHideFragment(currentFragment, lastFragment)
        currentIndex = index
    }

    /**
     * The index mapping must match createFragment: 0 calendar, 1 almanac, 2 news, 3 user.
     */
    private fun queryFragment(index: Int): BaseSupportFragment? {
        return when (index) {
            0 -> findFragment(CalendarFragment::class.java)
            1 -> findFragment(AlmanacFragment::class.java)
            2 -> findFragment(NewsFragment::class.java)
            3 -> findFragment(UserFragment::class.java)
            else -> null
        }
    }

    private fun createFragment(index: Int): BaseSupportFragment? {
        return when (index) {
            0 -> CalendarFragment().apply { arguments = Bundle() }
            1 -> AlmanacFragment().apply { arguments = Bundle() }
            2 -> NewsFragment().apply { arguments = Bundle() }
            3 -> UserFragment().apply { arguments = Bundle() }
            else -> null
        }
    }

    override fun onTabSelected(index: Int, oldIndex: Int, fromUser: Boolean) {
        showFragment(index, oldIndex)
    }

    /**
     * Uses currentIndex as the previous tab, so for the tab already shown both fragments are the
     * same.
     */
    override fun onTabReSelect(index: Int, fromUser: Boolean) {
        showTab(index)
    }

    override fun onTabUnSelect(index: Int, fromUser: Boolean) {

    }

    /**
     * Example with one back stack entry: a press at 10000 ms stores the time and shows the
     * press-again toast; a press at 11500 ms is 1500 ms later, under 2000, so
     * dismissLoadingOrFinish runs; a press at 12500 ms only restarts the window.
     */
    override fun popBack() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            pop()
        } else {
            val now = System.currentTimeMillis()
            if (now - lastBackPressTime < 2000) {
                dismissLoadingOrFinish()
                return
            }
            lastBackPressTime = now
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initPlaceholder() {

    }

    /**
     * Shows the first tab and passes the event's date to the almanac page.
     */
    @Subscribe
    fun onLuckyDayBackEvent(calendarSelectEvent: CalendarSelectEvent) {
        try {
            if (isFinishing) {
                return
            }
            showTab(0)

            // If findFragment gives null, the cast to the non-null type throws and the empty catch
            // drops the date.
            val almanacFragment = findFragment(AlmanacFragment::class.java)
                    as AlmanacFragment
            almanacFragment.selectDate(calendarSelectEvent.date)
        } catch (e: Exception) {

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registration check in initViews.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Caches the tabs as JSON, or an empty string when there are none, before showing them; a
     * missing or empty list ends in the default tabs.
     */
    override fun onCloudLoaded(bean: CloudBean?) {
        val tabs = bean?.tabs
        if (tabs.isNullOrEmpty()) {
            CloudCache.save("")
        } else {
            CloudCache.save(JsonUtils.toJson(tabs))
        }
        updateTabs(tabs)
    }

    /**
     * updateData and refreshTabLayout get the same list; the safe calls do nothing while tabLayout
     * is still null.
     */
    private fun updateTabs(data: List<TabEntity>?) {
        if (data.isNullOrEmpty()) {
            val defaultTabs = TabConfig.getDefaultTabs(this)
            tabLayout?.updateData(defaultTabs)
            tabLayout?.refreshTabLayout(defaultTabs)
        } else {
            tabLayout?.updateData(data)
            tabLayout?.refreshTabLayout(data)
        }
    }

    /**
     * The message is toasted only in DEV_DEBUG builds; the tab bar always falls back to defaults
     * and the cache is left as it was.
     */
    override fun onError(code: Int?, msg: String?) {
        if (BuildConfig.DEV_DEBUG) {
            ToastUtils.show(this, msg)
        }
        updateTabs(null)
    }

    companion object Launcher {

        /**
         * indicator and novice are always put; date, scrollTo, from and subTab only when
         * non-empty. Example: buildArguments(2, null, "", null, false, null) holds just
         * indicator=2 and novice=false.
         */
        private fun buildArguments(
            indicator: Int, date: String?, scrollTo: String?, from: String?,
            novice: Boolean, subTab: String?
        ) =
            Bundle().apply {
                putInt("indicator", indicator)
                if (!TextUtils.isEmpty(date)) {
                    putString("date", date)
                }
                if (!TextUtils.isEmpty(scrollTo)) {
                    putString("scrollTo", scrollTo)
                }
                if (!TextUtils.isEmpty(from)) {
                    putString("from", from)
                }
                putBoolean("novice", novice)
                if (!TextUtils.isEmpty(subTab)) {
                    putString("subTab", subTab)
                }
            }

        /**
         * Starts with no extras; a null context does nothing.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, MainActivity::class.java)
                it.startActivity(intent)
            }
        }

        /**
         * Passes only the indicator and novice=false to CalendarUtils.startActivity.
         */
        @JvmStatic
        fun start(context: Context, indicator: Int) {
            CalendarUtils.startActivity(context, MainActivity::class.java,
                buildArguments(indicator, null, null, null, false, null))
        }

        @JvmStatic
        fun start(
            context: Context,
            indicator: Int,
            date: String,
            scrollTo: String,
            from: String,
            novice: Boolean
        ) {
            CalendarUtils.startActivity(context, MainActivity::class.java,
                buildArguments(indicator, date, scrollTo, from, novice, null))
        }
    }
}
