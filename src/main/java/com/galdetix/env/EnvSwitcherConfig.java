/*
 * Immutable SDK settings for the settings screen's theme and dark mode, created only through
 * Builder.
 */
package com.galdetix.env;

import java.io.Serializable;

/**
 * Sdk基础配置
 */
public class EnvSwitcherConfig implements Serializable {

    /**
     * These field defaults apply when the constructor gets a null builder.
     */
    private int envTheme = R.style.EnvSwitcherBaseTheme;

    private boolean darkMode;

    private EnvSwitcherConfig(Builder builder) {
        if (builder == null) return;
        this.envTheme = builder.envTheme;
        this.darkMode = builder.darkMode;
    }

    public int getTheme() {
        return envTheme;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    /**
     * 环境配置的管理类
     */
    public static class Builder {

        /**
         * Without provideFeedbackTheme, build gives the base theme and darkMode false.
         */
        private int envTheme = R.style.EnvSwitcherBaseTheme;

        private boolean darkMode;

        /**
         * 提供环境切换的主题
         *
         * @param envTheme
         * @return
         */
        public Builder provideFeedbackTheme(int envTheme, boolean darkMode) {
            // Both values are always set together; there is no separate setter for either.
            this.envTheme = envTheme;
            this.darkMode = darkMode;
            return this;
        }

        /**
         * 构建sdk配置类
         *
         * @return
         */
        public EnvSwitcherConfig build() {
            return new EnvSwitcherConfig(this);
        }
    }
}
