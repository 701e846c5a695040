/*
 * Plain holder for a city identifier, which may be null.
 */
package com.rj.huangli.http.entity.weather

data class LocationCity(var cityId: String?)
