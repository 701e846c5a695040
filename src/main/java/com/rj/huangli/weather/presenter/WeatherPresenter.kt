/*
 * Loads weather for a city and turns it into the card list the view shows. loadWeather picks
 * either a network fetch or a build from local cache. Both paths then push the weather into
 * WeatherCache, hand the view a pair of the detail entity and its cards, and send a refresh
 * broadcast. The remote path saves the response through CacheHelper and WeatherPrefs before
 * filling missing parts from that cache, so the local path can later rebuild the same cards. The
 * only state is the view reference, which onDestroyView clears.
 */
package com.rj.huangli.weather.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Pair

import com.rj.huangli.R
import com.rj.huangli.app.CalendarApplication
import com.rj.huangli.bean.CommonCity
import com.rj.huangli.cache.CacheHelper
import com.rj.huangli.home.base.IBasePresenter
import com.rj.huangli.home.base.model.AdFeedItem
import com.rj.huangli.home.calendar.model.CalendarCardModel
import com.rj.huangli.http.api.ApiServiceHolder
import com.rj.huangli.http.entity.card.CardCommon
import com.rj.huangli.http.entity.weather.WeatherDetailEntity
import com.rj.huangli.prefs.WeatherPrefs
import com.rj.huangli.utils.getSize
import com.rj.huangli.utils.isNetworkAvailable
import com.rj.huangli.utils.CalendarUtil
import com.rj.huangli.weather.IWeatherView
import com.rj.huangli.weather.WeatherCache
import com.rj.huangli.weather.model.CardListHolder
import com.rj.huangli.weather.model.DailyWeatherHolder
import com.rj.huangli.weather.model.HourlyWeatherHolder
import com.app.util.ToastUtils
import com.app.http.ApiClient
import com.app.http.Call
import com.app.http.Callback
import com.rj.http.bean.Response

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar


class WeatherPresenter(var view: IWeatherView?) : IBasePresenter {

    /**
     * The checks run in order. A null city fails at once. With no network the view fails even when
     * cached data exists, and the toast appears only for a pull. Otherwise a refresh request or a
     * stale city goes remote, and every other case is built from cache.
     */
    fun loadWeather(city: CommonCity?, needRefresh: Boolean, isPull: Boolean) {
        if (city == null) {
            view?.onFetchFailed()
            return
        }
        if (!isNetworkAvailable()) {
            if (isPull) ToastUtils.showNetworkError()
            view?.onFetchFailed()
        } else if (needRefresh || WeatherPrefs.isCityWeatherStale(city)) {
            fetchWeatherRemote(city, isPull)
        } else {
            // 使用本地缓存的天气数据
            fetchWeatherLocal(city, isPull)
        }
    }

    @SuppressLint("CheckResult")
    fun fetchWeatherRemote(city: CommonCity, isPull: Boolean) {
        // FetchOnSubscribe emits either one entity and completes, or an error, so each subscriber
        // below runs once per call.
        Observable.create(FetchOnSubscribe(city))
            .subscribeOn(Schedulers.io())
            .doOnNext(Consumer<WeatherDetailEntity> {
                // Saving runs before filling. saveWeatherToCache writes weatherInfo only when it
                // is present, so a response without it keeps the older cached copy, and the fill
                // then reads that copy back.
                saveWeatherToCache(city, it)
                fillWeatherDefaults(it, city)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<WeatherDetailEntity> {
                val info = it.weatherInfo
                // updateWeatherInfo keeps this data only when its cityId matches the saved user
                // city, so weather for any other city never enters WeatherCache.
                WeatherCache.updateWeatherInfo(info)
                view?.onFetchSuccess(buildWeatherPair(it))
                // The broadcast is sent after the view update on every success, whichever city was
                // loaded.
                CalendarApplication.getContext().sendBroadcast(Intent("com.runji.calendar.action.refresh_city_weather"))
            }, Consumer<Throwable> {
                if (isPull) {
                    ToastUtils.showResource(R.string.fetch_weather_info_failed)
                }
                view?.onFetchFailed()
            })
    }

    @SuppressLint("CheckResult")
    fun fetchWeatherLocal(city: CommonCity, isPull: Boolean) {
        // The local path emits an empty entity after fillWeatherDefaults has copied the cached
        // weatherInfo and lifestyle ads into it. If nothing is cached, success is still reported
        // and buildWeatherPair yields fewer or no cards.
        Observable.create(object : ObservableOnSubscribe<WeatherDetailEntity> {
            override fun subscribe(emitter: ObservableEmitter<WeatherDetailEntity>) {
                val weatherDetailEntity = WeatherDetailEntity()
                fillWeatherDefaults(weatherDetailEntity, city)
                emitter.onNext(weatherDetailEntity)
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<WeatherDetailEntity> {
                val info = it.weatherInfo
                WeatherCache.updateWeatherInfo(info)
                view?.onFetchSuccess(buildWeatherPair(it))
                CalendarApplication.getContext().sendBroadcast(Intent("com.runji.calendar.action.refresh_city_weather"))
            }, Consumer<Throwable> {
                if (isPull) {
                    ToastUtils.showResource(R.string.fetch_weather_info_failed)
                }
                view?.onFetchFailed()
            })
    }

    /**
     * With hourly data, daily data and lifestyle items all present, the cards come out in this
     * order: hourly, CalendarCardModel, ad 1304, daily, CalendarCardModel, ad 1303, lifestyle,
     * CalendarCardModel. Without hourly data, both the hourly block and ad 1303 are skipped. With
     * no weatherInfo, only the lifestyle block can appear.
     */
    private fun buildWeatherPair(weatherDetail: WeatherDetailEntity): Pair<WeatherDetailEntity, List<*>> {
        val cardList = ArrayList<Any?>()
        val hourly = weatherDetail.weatherInfo
        if (hourly != null) {
            val showToday = getSize(hourly.hourlyWeathers) > 0
            if (showToday) {
                cardList.add(HourlyWeatherHolder(hourly.hourlyWeathers, hourly.showHourlyCondition))
                cardList.add(CalendarCardModel())
            }
            // This ad is added whenever weatherInfo exists, even when both weather lists are
            // empty.
            cardList.add(AdFeedItem(1304, "YOUR_AD_SLOT_ID_1", "YOUR_AD_POS_ID_1"))
            val weather = hourly.weather
            var daily: List<WeatherDetailEntity.DailyWeather>? = if (weather != null) {
                weather.filterNotNull()
            } else null
            if (daily != null) {
                // Null days are dropped, and an empty result is treated like a missing list, so no
                // empty daily card is added.
                if (daily.isEmpty()) daily = null
                if (daily != null) {
                    cardList.add(DailyWeatherHolder(daily))
                    cardList.add(CalendarCardModel())
                    // The second ad requires the hourly block to be shown as well as daily data to
                    // exist.
                    if (showToday) {
                        cardList.add(AdFeedItem(1303, "YOUR_AD_SLOT_ID_2", "YOUR_AD_POS_ID_2"))
                    }
                }
            }
        }
        val lifeStyleList = buildLifeStyleCards(weatherDetail)
        if (lifeStyleList != null) {
            cardList.add(lifeStyleList)
            cardList.add(CalendarCardModel())
        }
        return Pair(weatherDetail, cardList)
    }

    /**
     * Writes weatherInfo under the city's weatherKey, where WeatherCache.fetchWeatherInfo and
     * fillWeatherDefaults read it back. The lifestyle ads go under a fixed key, and that key's
     * version is sent with the next request.
     */
    private fun saveWeatherToCache(city: CommonCity, weatherDetail: WeatherDetailEntity) {
        val weatherInfo = weatherDetail.weatherInfo
        if (weatherInfo != null) {
            CacheHelper.put(city.weatherKey, weatherInfo)
        }
        CacheHelper.put("cache_key_weather_ad_lifestyle", weatherDetail.adLifeStyle)
        WeatherPrefs.saveWeatherDetail(weatherDetail)
    }

    private fun fillWeatherDefaults(weatherDetail: WeatherDetailEntity, city: CommonCity) {
        // Fields already in the entity win and only nulls are replaced from cache, so an empty
        // local entity takes both parts entirely from cache.
        val weatherInfo = weatherDetail.weatherInfo ?: CacheHelper.get(city.weatherKey, WeatherDetailEntity.WeatherInfo::class.java)
        weatherDetail.weatherInfo = weatherInfo
        weatherDetail.adLifeStyle = weatherDetail.adLifeStyle ?: CacheHelper.getVerDataList("cache_key_weather_ad_lifestyle", CardCommon.CardItem::class.java)
    }

    /**
     * Collects today's lifestyle index items as cards, then appends every non-null lifestyle ad.
     * It returns null rather than an empty holder, so buildWeatherPair adds no lifestyle block.
     */
    private fun buildLifeStyleCards(weatherDetail: WeatherDetailEntity?): CardListHolder? {
        val cardItems = ArrayList<CardCommon.CardItem?>()
        if (weatherDetail != null) {
            // 生活指数卡片（只取当天的生活指数）
            val weatherInfo = weatherDetail.weatherInfo
            if (weatherInfo != null) {
                val lifeStyles = weatherInfo.lifestyle
                if (lifeStyles != null) {
                    for (lifeStyle in lifeStyles) {
                        if (lifeStyle == null) continue
                        // Date numbers for now and for the entry's timestamp are compared, so only
                        // an entry dated today by the device clock is used.
                        val lifeIndex = if (CalendarUtil.toDateNumber(Calendar.getInstance()) == CalendarUtil.toDateNumber(CalendarUtil.parseTimestamp(lifeStyle.time))) lifeStyle else null
                        if (lifeIndex == null) continue
                        val lifeIndexList = lifeIndex.data
                        val lifeIndexArrayList = if (lifeIndexList != null) {
                            if (lifeIndexList.isEmpty()) null else lifeIndexList
                        } else null
                        if (lifeIndexArrayList != null) {
                            for (lifeIndexItem in lifeIndexArrayList) {
                                if (lifeIndexItem == null) continue
                                val cardItem = CardCommon.CardItem()
                                cardItem.title = lifeIndexItem.desc
                                cardItem.imgUrl = lifeIndexItem.icon
                                cardItems.add(cardItem)
                            }
                        }
                        // Stops after the first entry dated today, even if its data was null or
                        // empty, so any later entry for today is ignored.
                        break
                    }
                }
            }
            // 生活指数广告
            val data = weatherDetail.adLifeStyle
            val adData: List<CardCommon.CardItem?>? = data?.data
            val list: List<CardCommon.CardItem?>? = if (adData != null) adData.filterNotNull() else null
            if (list != null) {
                cardItems.addAll(list)
            }
        }
        val result: List<CardCommon.CardItem?> = cardItems
        return if (getSize(result) > 0) {
            val cardHolder = CardListHolder()
            cardHolder.cardItems = result
            cardHolder
        } else {
            null
        }
    }

    /**
     * Bridges the callback API to the Observable. A successful response with non-null data is
     * emitted and then completed. A null response, a response that ApiClient.isSuccess rejects,
     * missing data, or a transport failure each become onError with a bare Throwable, which the
     * subscribers turn into onFetchFailed.
     */
    private class FetchOnSubscribe(val city: CommonCity) : ObservableOnSubscribe<WeatherDetailEntity> {
        override fun subscribe(emitter: ObservableEmitter<WeatherDetailEntity>) {
            // The request sends the city id and the stored version of the lifestyle-ad cache as a
            // string.
            val api = ApiServiceHolder.getApiService().fetchWeather(city.cityId, CacheHelper.getVer("cache_key_weather_ad_lifestyle").toString())
            api.enqueue(object : Callback<Response<WeatherDetailEntity>> {
                override fun onResponse(call: Call<Response<WeatherDetailEntity>>?, response: Response<WeatherDetailEntity>?) {
                    if (response != null) {
                        val ok = if (ApiClient.isSuccess(response)) response else null
                        if (ok != null) {
                            val data = ok.data
                            if (data != null) {
                                emitter.onNext(data)
                                emitter.onComplete()
                                return
                            }
                        }
                    }
                    emitter.onError(Throwable())
                }

                override fun onFailure(call: Call<Response<WeatherDetailEntity>>?, t: Throwable?) {
                    emitter.onError(Throwable())
                }
            })
        }
    }

    /**
     * Results that arrive later still run their cache and broadcast steps, but with view null the
     * view calls do nothing.
     */
    override fun onDestroyView() {
        view = null
    }
}
