/*
 * Mutable holder wrapping a nullable list of daily weather entries for one card.
 */
package com.rj.huangli.weather.model

import com.rj.huangli.http.entity.weather.WeatherDetailEntity

class DailyWeatherHolder(var dailyWeathers: List<WeatherDetailEntity.DailyWeather>?)
