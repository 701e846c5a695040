/*
 * Holds the settings used to start the ad SDK: a main app id, one app id per ad network, a
 * channel, a notification channel id and name, an OAID string and a debug flag. Callers chain the
 * Builder setters, each of which returns the same Builder through apply, and then call build,
 * which copies every builder field into a new RjAdConfig. Every value starts as null or false, so
 * a setter that is never called leaves that field unset. RjAdSdk.init reads csjAppId straight from
 * the built object.
 */
package com.rj.adsdk.open

import androidx.annotation.Keep

/**
 * SDK 初始化配置
 *
 */
class RjAdConfig {

    /**
     * Public and mutable, so any of these fields can still be changed after build has returned.
     */
    var notificationChannelId: String? = null
    var notificationChannelName: String? = null
    var appId: String? = null
    var gdtAppId: String? = null
    var csjAppId: String? = null
    var hyAppId: String? = null
    var bdAppId: String? = null
    var xyAppId: String? = null
    var channel: String? = null
    var oaid: String? = null
    /**
     * Stays false unless setDebug(true) is called on the Builder.
     */
    var isDebug: Boolean = false

    /**
     * 配置构建器
     */
    class Builder {

        /**
         * These fields mirror the outer class one for one; build is the only place where they are
         * copied out.
         */
        private var notificationChannelId: String? = null
        private var notificationChannelName: String? = null
        private var appId: String? = null
        private var gdtAppId: String? = null
        private var csjAppId: String? = null
        private var hyAppId: String? = null
        private var bdAppId: String? = null
        private var xyAppId: String? = null
        private var channel: String? = null
        private var oaid: String? = null
        private var isDebug: Boolean = false

        /**
         * Each setter returns this Builder, so calls can be chained; calling a setter again
         * overwrites the earlier value, and passing null clears it.
         */
        @Keep
        fun setAppId(appId: String?) =
            apply { this.appId = appId }

        @Keep
        fun setGdtAppId(gdtAppId: String?) =
            apply { this.gdtAppId = gdtAppId }

        @Keep
        fun setCsjAppId(csjAppId: String?) =
            apply { this.csjAppId = csjAppId }

        @Keep
        fun setHyAppId(hyAppId: String?) =
            apply { this.hyAppId = hyAppId }

        @Keep
        fun setBdAppId(bdAppId: String?) =
            apply { this.bdAppId = bdAppId }

        @Keep
        fun setXyAppId(xyAppId: String?) =
            apply { this.xyAppId = xyAppId }

        @Keep
        fun setChannel(channel: String?) =
            apply { this.channel = channel }

        @Keep
        fun setNotificationChannelId(notificationChannelId: String?) =
            apply { this.notificationChannelId = notificationChannelId }

        @Keep
        fun setNotificationChannelName(notificationChannelName: String?) =
            apply { this.notificationChannelName = notificationChannelName }

        @Keep
        fun setOAID(oaid: String?) =
            apply { this.oaid = oaid }

        @Keep
        fun setDebug(debug: Boolean) =
            apply { this.isDebug = debug }

        /**
         * Each call creates a separate RjAdConfig, so later setter calls on the same Builder do
         * not change configs that were already built.
         */
        @Keep
        fun build() =
            RjAdConfig().apply {
                this.notificationChannelId = this@Builder.notificationChannelId
                this.notificationChannelName = this@Builder.notificationChannelName
                this.appId = this@Builder.appId
                this.gdtAppId = this@Builder.gdtAppId
                this.csjAppId = this@Builder.csjAppId
                this.hyAppId = this@Builder.hyAppId
                this.bdAppId = this@Builder.bdAppId
                this.xyAppId = this@Builder.xyAppId
                this.channel = this@Builder.channel
                this.oaid = this@Builder.oaid
                this.isDebug = this@Builder.isDebug
            }
    }
}
