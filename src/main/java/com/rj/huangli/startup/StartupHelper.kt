package com.rj.huangli.startup

import android.content.Intent
import com.app.http.Call
import com.app.http.Callback
import com.rj.http.bean.Response
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.cache.CacheHelper
import com.rj.huangli.database.CityDatabase
import com.rj.huangli.database.DreamDatabaseManager
import com.rj.huangli.festival.FestivalDetailLoader
import com.rj.huangli.festival.FestivalManager
import com.rj.huangli.home.config.HomeTabConfig
import com.rj.huangli.http.api.ApiServiceHolder
import com.rj.huangli.http.entity.CommonConfig
import com.rj.huangli.http.entity.DBFileEntity
import com.rj.huangli.http.entity.FestivalEntity
import com.rj.huangli.http.entity.StartupConfig
import com.rj.huangli.prefs.CommonConfigPrefs
import com.rj.huangli.prefs.DataVersionPrefs
import com.rj.huangli.prefs.StartupConfigPrefs
import com.rj.util.thread.ThreadUtils

/**
 * The work HomeActivity starts after its first frame: the local databases and festival data, and
 * the startup and common config from the API server. Each config load records its time, which
 * StartupConfigPrefs.isDataValid compares with the data-valid period.
 */
object StartupHelper {

    /** When the startup config (StartSwitch) was last asked for; 0 when it must be asked again. */
    var lastStartupTime: Long = 0

    /** When the common config (NormalSwitch) was last asked for; 0 when it must be asked again. */
    var lastConfigTime: Long = 0

    /** The city and dream databases: installs the shipped ones, then fetches newer files. */
    fun loadDbFiles() {
        // Runs off the calling thread. The fetch below is sent without waiting for it.
        ThreadUtils.execute { CityDatabase.initCityDatabase() }
        // The request carries the installed city and dream table versions.
        val ver = mapOf(
            "verCity" to DataVersionPrefs.getTableVersion("key_city_data_ver").toString(),
            "verDream" to DataVersionPrefs.getTableVersion("key_dream_data_ver").toString()
        )
        ApiServiceHolder.getApiService().fetchDbFile(ver).enqueue(object : Callback<Response<DBFileEntity>> {
            override fun onResponse(call: Call<Response<DBFileEntity>>?, response: Response<DBFileEntity>?) {
                // With no data nothing changes. Either file may be missing, and that database is
                // then left as it is.
                val files = response?.data ?: return
                files.cityFile?.let { CityDatabase.updateCityData(it) }
                files.dreamFile?.let { DreamDatabaseManager.updateDatabase(it) }
            }

            // Failures are dropped; nothing is retried here.
            override fun onFailure(call: Call<Response<DBFileEntity>>?, t: Throwable?) {
            }
        })
    }

    /** Festivals and their detail pages: seeds the tables from res/raw, then fetches newer details. */
    fun loadFestivalData() {
        ThreadUtils.execute {
            FestivalManager.initFestivalData()
            FestivalDetailLoader.initFestivalDetails()
        }
        val ver = DataVersionPrefs.getTableVersion("key_festival_detail_data_ver").toString()
        ApiServiceHolder.getApiService().fetchFesDetail(ver).enqueue(object : Callback<Response<FestivalEntity>> {
            override fun onResponse(call: Call<Response<FestivalEntity>>?, response: Response<FestivalEntity>?) {
                response?.data?.fesDetail?.let { FestivalDetailLoader.saveFestivalDetails(it) }
            }

            override fun onFailure(call: Call<Response<FestivalEntity>>?, t: Throwable?) {
            }
        })
    }

    /** Common config: cookie white list, traffic download, solar terms, lunar data, ad switches. */
    fun loadCommonConfig() {
        // Stamped before sending and cleared on failure, so a failed load is asked for again.
        lastConfigTime = System.currentTimeMillis()
        val ver = mapOf(
            "verCookieWhiteList" to CacheHelper.getVer(CacheHelper.cookieWhiteList).toString(),
            "verSolarTerms" to CacheHelper.getVer(CacheHelper.solarTerms).toString(),
            "verLunar" to CacheHelper.getVer(CacheHelper.lunarData).toString()
        )
        ApiServiceHolder.getApiService().fetchCommonConfig(ver).enqueue(object : Callback<Response<CommonConfig>> {
            override fun onResponse(call: Call<Response<CommonConfig>>?, response: Response<CommonConfig>?) {
                // Nothing is saved when the response has no data.
                val config = response?.data ?: return
                CommonConfigPrefs.saveConfig(config)
                CacheHelper.put(CacheHelper.cookieWhiteList, config.cookieWhiteList)
                CacheHelper.put(CacheHelper.solarTerms, config.solarTerms)
                CacheHelper.put(CacheHelper.lunarData, config.lunar)
            }

            override fun onFailure(call: Call<Response<CommonConfig>>?, t: Throwable?) {
                lastConfigTime = 0
            }
        })
    }

    /**
     * Startup config: ad timing, keep-alive, notification guide and the bottom tabs. A new tab list
     * is saved and the home screen told to rebuild its tab bar. Unless forced, a config fetched
     * within the data-valid period is kept.
     */
    fun loadStartupConfig(force: Boolean) {
        // force skips the validity check.
        if (!force && StartupConfigPrefs.isDataValid(lastStartupTime)) return
        // Stamped before sending, so a call made while this request is in flight counts as valid
        // and is skipped. onFailure clears it.
        lastStartupTime = System.currentTimeMillis()
        val tabVer = CacheHelper.getVer(CacheHelper.tabData)
        ApiServiceHolder.getApiService().fetchStartupConfig(mapOf("verTabs" to tabVer.toString())).enqueue(object : Callback<Response<StartupConfig>> {
            override fun onResponse(call: Call<Response<StartupConfig>>?, response: Response<StartupConfig>?) {
                val config = response?.data ?: return
                StartupConfigPrefs.saveConfig(config)
                val tabs = config.tabs
                // Compared with the version read before the request. Only a changed tab list is
                // cached, the tab config reset and the home screen told to rebuild.
                if (tabs != null && tabs.ver != tabVer) {
                    CacheHelper.put(CacheHelper.tabData, tabs)
                    HomeTabConfig.reset()
                    CalendarApplication.getContext().sendBroadcast(Intent("com.runji.calendar.action.refresh_main_tab"))
                }
            }

            override fun onFailure(call: Call<Response<StartupConfig>>?, t: Throwable?) {
                // 0 makes the next call ask again.
                lastStartupTime = 0
            }
        })
    }
}
