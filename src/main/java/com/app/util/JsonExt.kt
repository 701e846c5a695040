package com.app.util

import java.lang.reflect.Type

/** Kotlin forms of [JsonUtils]: null in, or a parse failure, gives null. */
fun Any?.toJson(): String? = JsonUtils.toJson(this)

/**
 * T comes from the call site, while type decides what the JSON is read as.
 */
fun <T> String?.fromJson(type: Type): T? = JsonUtils.fromJson<T>(this, type)
