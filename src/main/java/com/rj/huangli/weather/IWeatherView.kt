/*
 * View contract for the weather screen: weather detail with list models, or failure.
 */
package com.rj.huangli.weather

import android.util.Pair
import com.rj.huangli.home.base.IBaseView
import com.rj.huangli.http.entity.weather.WeatherDetailEntity

interface IWeatherView : IBaseView<Pair<WeatherDetailEntity, List<*>>> {
    fun onFetchFailed()
}
