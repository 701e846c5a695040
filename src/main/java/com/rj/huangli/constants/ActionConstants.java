/*
 * Intent action strings used to signal refreshes, data changes and notification clicks across the
 * app. Every constant is ACTION_PREFIX plus a suffix, so changing the prefix renames all actions
 * at once. Sender and receiver must use the same constant for a match.
 */
package com.rj.huangli.constants;

public class ActionConstants {

    /**
     * A compile-time constant, so the concatenations below are constants too and can serve as
     * switch case labels. Most suffixes are lower-case words, but the auto-add event and
     * instances-table actions use upper-case ACTION_ names. Action matching is case-sensitive, so
     * reuse these constants rather than retyping the strings.
     */
    public static final String ACTION_PREFIX = "com.runji.calendar.action.";

    /**
     * 刷新主页
     */
    public static final String REFRESH_MAIN_VIEW = ACTION_PREFIX + "refresh_main_view";

    /**
     * 刷新主页中tab的数据和界面
     */
    public static final String REFRESH_MAIN_TAB = ACTION_PREFIX + "refresh_main_tab";

    /**
     * 城市数据库更新
     */
    public static final String CITY_DB_UPDATED = ACTION_PREFIX + "city_db_updated";

    /**
     * 刷新天气
     */
    public static final String REFRESH_CITY_WEATHER = ACTION_PREFIX + "refresh_city_weather";

    /**
     * 用户的城市信息发生变化
     */
    public static final String USER_CITY_CHANGED = ACTION_PREFIX + "user_city_changed";

    /**
     * 刷新运势
     */
    public static final String REFRESH_FORTUNE = ACTION_PREFIX + "refresh_fortune";

    /**
     * 运势每日更新
     */
    public static final String UPDATE_FORTUNE = ACTION_PREFIX + "update_fortune";

    /**
     * 日程/记事/纪念日数据发生变化
     */
    public static final String EVENT_INFO_CHANGED = ACTION_PREFIX + "event_info_changed";

    /**
     * 刷新黄历
     */
    public static final String REFRESH_HUANGLI = ACTION_PREFIX + "refresh_huangli";
    /**
     * 刷新主页城市名称
     */
    public static final String REFRESH_CITY_NAME = ACTION_PREFIX + "refresh_city_name";
    /**
     * 关闭选择城市
     */
    public static final String CLOSE_CHOOSE_CITY_ACTIVITY = ACTION_PREFIX + "close_choose_city_activity";

    /**
     * 自动更新事项
     */
    public static final String AUTO_ADD_UPDATE_EVENT = ACTION_PREFIX + "ACTION_AUTO_ADD_UPDATE_EVENT";

    /**
     * 更新日历事项实例表的数据
     */
    public static final String UPDATE_INSTANCES_TABLE = ACTION_PREFIX + "ACTION_UPDATE_INSTANCES_TABLE";

    /**
     * 打开应用
     */
    public static final String OPEN_APP = ACTION_PREFIX + "open_app";
    /**
     * 选择城市
     */
    public static final String CHOOSE_CITY = ACTION_PREFIX + "choose_city";

    /**
     * 周公解梦数据库更新
     */
    public static final String DREAM_DB_UPDATED = ACTION_PREFIX + "dream_db_updated";

    /**
     * 点击通知
     */
    public static final String NOTIFICATION_CLICK = ACTION_PREFIX + "notification_click";

    /**
     * 删除通知
     */
    public static final String NOTIFICATION_DELETE = ACTION_PREFIX + "notification_delete";

}
