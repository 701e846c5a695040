/*
 * String keys for extras passed between screens: date parts, WebView URL, data and title, event,
 * festival and inquiry identifiers, and a few keys with no comment. Keys are matched exactly, so
 * senders and readers must use the same constant.
 */
package com.rj.huangli.constants;

public class ExtraKeys {

    /**
     * 年
     */
    public static final String YEAR = "year";
    /**
     * 月
     */
    public static final String MONTH = "month";
    /**
     * 日
     */
    public static final String DAY = "day";

    /**
     * WebView的URL
     */
    public static final String WEBVIEW_URL = "webview_url";
    /**
     * WebView的数据
     */
    public static final String WEBVIEW_DATA = "webview_data";
    /**
     * WebView的标题
     */
    public static final String WEBVIEW_TITLE = "webview_title";

    /**
     * 用户信息类型
     */
    public static final String USER_INFORMATION_TYPE = "userInformation_type";

    /**
     * 节日ID
     */
    public static final String FESTIVAL_ID = "festival_id";

    /**
     * 节日名称
     */
    public static final String FESTIVAL_NAME = "festival_name";

    /**
     * 查询的key值
     */
    public static final String INQUIRY_KEY = "inquiry_key";
    /**
     * 宜事项
     */
    public static final String INQUIRY_APPROPRIATE_FLAG = "inquiry_appropriate_flag";

    /**
     * 事项ID
     */
    public static final String EVENT_ID = "event_id";

    /**
     * 事项时间
     */
    public static final String EVENT_TIME = "event_time";

    /**
     * 事项隐藏光标
     */
    public static final String EVENT_HIDE_CURSOR = "event_hide_cursor";

    public static final String PROVINCE_NAME = "province_name";

    public static final String LEADER_NAME = "leader_name";

    /**
     * A short generic key; any other extra put under "click" in the same Intent would replace it.
     */
    public static final String CLICK = "click";

    public static final String CODE = "code";

    /**
     * The value is camelCase "comeFrom", unlike the snake_case keys above, so it cannot be
     * inferred from the constant name.
     */
    public static final String COME_FROM ="comeFrom";
}
