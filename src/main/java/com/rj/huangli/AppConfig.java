/*
 * Holds fixed build and branding settings as compile-time constants. These cover the test, debug,
 * beta, release and logging flags, version and build numbers, channel and partner identifiers,
 * keys and hashes, and the app title, label and slogan. Each field is a static final primitive or
 * String with a constant value, so Java copies it into every class that reads it. A change here
 * takes effect only when those classes are recompiled as well.
 */
package com.rj.huangli;

public final class AppConfig {
        public static final boolean IS_TEST = false;
        public static final boolean IS_LOG_ENABLED = false;
        public static final String APP_SECRET = "YOUR_APP_SECRET";
        public static final boolean IS_DEBUG = false;
        public static final String PACKAGE_NAME = "com.runji.calendar";
        public static final String BUILD_TYPE = "release";
        public static final String MODULE_NAME = "rj_huangli";
        public static final int VERSION_CODE = 206;
        public static final String VERSION_NAME = "2.5";
        public static final String CHANNEL_ID = "1001";
        public static final String APP_KEY_ID = "YOUR_APP_KEY_ID";
        public static final String PARTNER_ID = "YOUR_PARTNER_ID";
        public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
        public static final String SUB_CHANNEL = "";
        public static final String SIGNATURE_HASH = "YOUR_SIGNATURE_HASH";
        public static final String APP_TITLE = "天天老黄历";
        public static final String APP_LABEL = "天天老黄历";
        public static final String APP_SLOGAN = "择吉日知宜忌，事事顺利";
        public static final String CONFIG_HASH = "YOUR_CONFIG_HASH";
        public static final String BUILD_TOKEN = "YOUR_BUILD_TOKEN";
        public static final boolean IS_RELEASE = true;
        public static final int BUILD_NUMBER = 195;
        public static final boolean IS_BETA = false;
        /**
         * Kept as a String, unlike the int fields VERSION_CODE and BUILD_NUMBER.
         */
        public static final String MIN_SDK_LEVEL = "51";
        public static final String SIGNING_KEY_HASH = "YOUR_SIGNING_KEY_HASH";
        public static final String PRODUCT_CODE = "200016";
        public static final boolean IS_ENCRYPTED = false;
        public static final int LAYOUT_MODE = 1;
        public static final int THEME_MODE = 1;
}
