/*
 * Holds the settings for an interactive ad: container view, close-button hiding, callback and
 * position. It is filled only through the nested Builder, whose setters return the builder for
 * chaining.
 */
package com.rj.adsdk.adInteractive.config

import android.view.ViewGroup
import androidx.annotation.Keep
import com.rj.adsdk.adInteractive.callback.RjAdInteractiveCallback

class RjAdInteractiveConfig {

    @JvmField
    var container: ViewGroup? = null
    @JvmField
    var closeHidden: Boolean = false
    @JvmField
    var callback: RjAdInteractiveCallback? = null
    @JvmField
    var adPos: Int = 0

    class Builder {

        @JvmField
        var adPos: Int = -1
        @JvmField
        var container: ViewGroup? = null
        @JvmField
        var closeHidden: Boolean = false
        @JvmField
        var callback: RjAdInteractiveCallback? = null

        /**
         * 通过Builder构建RjAdInteractiveConfig
         *
         * @return RjAdInteractiveConfig配置信息
         */
        @Keep
        fun build(): RjAdInteractiveConfig {
            // Each call creates a new config that copies the builder's current values, so changing
            // the builder later does not affect configs already built.
            val config = RjAdInteractiveConfig()
            config.adPos = adPos
            config.container = container
            config.closeHidden = closeHidden
            config.callback = callback
            return config
        }

        /**
         * 隐藏关闭按钮
         *
         * @return 当前的builder类
         */
        @Keep
        fun hideClose(): Builder {
            // One-way: no builder method sets closeHidden back to false.
            closeHidden = true
            return this
        }

        @Keep
        fun setAdPos(adPos: Int): Builder {
            this.adPos = adPos
            return this
        }

        @Keep
        fun setCallback(callback: RjAdInteractiveCallback?): Builder {
            this.callback = callback
            return this
        }

        @Keep
        fun setContainer(container: ViewGroup?): Builder {
            this.container = container
            return this
        }
    }

}
