/*
 * Mutable holder pairing a nullable hourly weather list with its showCondition value.
 */
package com.rj.huangli.weather.model

import com.rj.huangli.http.entity.weather.WeatherDetailEntity

class HourlyWeatherHolder(
    var hourlyWeathers: List<WeatherDetailEntity.HourlyWeather>?,
    var showCondition: Int
)
