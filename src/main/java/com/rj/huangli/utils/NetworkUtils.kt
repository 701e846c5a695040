/*
 * Answers connectivity questions from the application's ConnectivityManager and its active network
 * info. isMobile and isWifi compare getNetworkType against ConnectivityManager type constants, so
 * they share its rule that an absent or unavailable network gives NO_NETWORK, which matches
 * neither. Each helper catches any Throwable and reports no network instead of throwing.
 */
@file:JvmName("NetworkUtils")

package com.rj.huangli.utils

import android.content.Context
import android.net.ConnectivityManager
import com.rj.huangli.app.CalendarApplication

/**
 * <pre>
 *     @desc   : 网络状态相关工具
 * </pre>
 */

private const val NO_NETWORK = -1

/**
 * 判断网络是否可用
 */
fun isNetworkAvailable(): Boolean {
    return try {
        val connectivity = CalendarApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivity?.run {
            val info = activeNetworkInfo
            info != null && info.isAvailable
        } ?: false
    } catch (e: Throwable) {
        false
    }
}

/**
 * 判断网络是否是移动网络
 */
fun isMobile(): Boolean {
    return getNetworkType() == ConnectivityManager.TYPE_MOBILE
}

/**
 * 判断网络是否是无线网络
 */
fun isWifi(): Boolean {
    return getNetworkType() == ConnectivityManager.TYPE_WIFI
}

/**
 * 获取网络类型,前提是有网,否则返回[NO_NETWORK]
 */
fun getNetworkType(): Int {
    return try {
        val connectivity = CalendarApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivity?.run {
            // Example: an active Wi-Fi network whose isAvailable is false is dropped by takeIf, so
            // the result is NO_NETWORK and isWifi is false.
            activeNetworkInfo?.takeIf { info ->
                info.isAvailable
            }?.type ?: NO_NETWORK
        } ?: NO_NETWORK
    } catch (e: Throwable) {
        NO_NETWORK
    }
}
