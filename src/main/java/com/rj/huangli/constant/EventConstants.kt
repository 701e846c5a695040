/*
 * Defines the fixed event-name strings for the com.rj.huangli package, grouped by screen or
 * feature under the existing Chinese headings. Nearly all values are hyphen-separated Chinese
 * segments that run from page to module to action, such as page-card-click. Constants ending in
 * SUFFIX hold only a trailing segment that starts with a hyphen, so any combined name is built
 * outside this file. The object holds no mutable state and needs no call order. Because each
 * member is a const val, Kotlin copies the value into every place that reads it, so code compiled
 * earlier keeps the old text until it is recompiled.
 */
package com.rj.huangli.constant

/**
 * Singleton holding only compile-time string constants, with no methods and nothing to set up
 * before use.
 */
object EventConstants {

    /**
     * A two-character separator that, unlike every other value here, is not an event name or name
     * fragment.
     */
    const val HASH_SEPARATOR = "##"
    /**
     * Each suffix begins with a hyphen, so appending it to a bare name needs no extra separator:
     * for example, GOOD_DAY_QUERY plus SHOW_SUFFIX gives "吉日查询-展示".
     */
    const val REQUEST_SUFFIX = "-请求"
    const val SUCCESS_SUFFIX = "-成功"
    const val FAIL_SUFFIX = "-失败"
    const val SHOW_SUFFIX = "-展示"
    const val EXPOSE_SUFFIX = "-曝光"
    const val CLICK_SUFFIX = "-点击"
    const val CLOSE_SUFFIX = "-关闭"
    /**
     * These two suffixes carry two segments each, a dialog segment then an action, so appending
     * one adds two levels to a name rather than one.
     */
    const val DOWNLOAD_DIALOG_SHOW_SUFFIX = "-下载弹窗-展示"
    const val DOWNLOAD_DIALOG_CONFIRM_SUFFIX = "-下载弹窗-确定"
    /**
     * These three names contain no hyphen, so they have a single segment, unlike the page-prefixed
     * names below.
     */
    const val LOCATION_PERMISSION_REQUEST = "定位权限请求"
    const val LOCATION_PERMISSION_ALLOW = "定位权限允许"
    const val LOCATION_PERMISSION_DENY = "定位权限拒绝"

    //首页
    const val HOME_ALMANAC_CARD_GOOD_DAY_CLICK = "首页-黄历卡片-择吉日-点击"
    const val MONTH_CALENDAR_CLICK = "月历-点击"
    const val MONTH_TABLE_SECOND_CLICK = "月历表-二次点击"
    /**
     * Extends MONTH_TABLE_SECOND_CLICK by two more segments, so a prefix match on the shorter
     * value also matches this one and the next.
     */
    const val MONTH_TABLE_SECOND_CLICK_REMINDER_JUMP = "月历表-二次点击-记事提醒-跳转"
    const val MONTH_TABLE_SECOND_CLICK_FESTIVAL_DETAIL_JUMP = "月历表-二次点击-节日详情-跳转"
    const val HOME_FESTIVAL_LIST_SHOW = "首页-节日节气列表-展示"
    const val HOME_FESTIVAL_LIST_CLICK = "首页-节日节气列表-点击"
    const val HOME_FESTIVAL_LIST_MORE_CLICK = "首页-节日节气列表-查看更多-点击"
    /**
     * The MAIN_ names start with "主页" while the HOME_ names start with "首页", so grouping by the
     * first segment keeps these apart from the home-page constants.
     */
    const val MAIN_LAUNCH = "主页-启动"
    const val MAIN_SWITCH_DATE = "主页切换-日期"
    const val MAIN_SWITCH_CONFIRM = "主页切换-确定"
    const val MAIN_BACK_TODAY = "主页-返回今天"
    const val MAIN_MONTH_TABLE_SCROLL = "主页-月历表滑动"

    const val HOME_SETTINGS_CLICK = "首页-右上角-设置-点击"
    const val HOME_FORTUNE_CARD_CLICK = "首页-运势卡片-点击"
    const val HOME_FORTUNE_ADD_PROFILE = "首页-运势-添加个人信息"
    const val HOME_FORTUNE_CARD_EXPOSE = "首页-运势卡片-曝光"
    const val HOME_TOOLS_CARD_EXPOSE = "首页-实用工具卡片-曝光"
    const val HOME_TOOLS_CARD_CLICK = "首页-实用工具卡片-点击"
    const val HOME_ALMANAC_FESTIVAL_MODULE_CLICK = "首页-黄历节日模块-点击"
    const val HOME_ALMANAC_FESTIVAL_DETAIL_CLICK = "首页-黄历节日详情-点击"
    const val HOME_ALMANAC_SOLAR_TERM_DETAIL_CLICK = "首页-黄历节气详情-点击"
    const val HOME_ALMANAC_BUDDHIST_DETAIL_CLICK = "首页-黄历佛历详情-点击"
    const val HOME_ALMANAC_CLICK = "首页-黄历-点击"
    const val HOME_ALMANAC_CARD_WEATHER = "首页-黄历卡片-天气"

    /**
     * The locked variants differ from their unlocked partners only by the inserted "-未解锁" segment,
     * for example FORTUNE_TAB_WEEK_ENTER and FORTUNE_TAB_WEEK_LOCKED_ENTER.
     */
    const val FORTUNE_TAB_TOMORROW_LOCKED_ENTER = "运势tab页-明日-未解锁-进入"
    const val FORTUNE_TAB_WEEK_ENTER = "运势tab页-本周-进入"
    const val FORTUNE_TAB_WEEK_LOCKED_ENTER = "运势tab页-本周-未解锁-进入"
    const val FORTUNE_TAB_MONTH_ENTER = "运势tab页-本月-进入"
    const val FORTUNE_TAB_MONTH_LOCKED_ENTER = "运势tab页-本月-未解锁-进入"
    const val FORTUNE_TAB_YEAR_ENTER = "运势tab页-本年-进入"
    /**
     * Holds the same string as FORTUNE_TAB_OPENED_PAGE_ENTER, so an event recorded through either
     * constant has identical text.
     */
    const val FORTUNE_TAB_OPENED_ENTER = "运势tab页-已开启-进入"
    const val FORTUNE_TAB_TODAY_ENTER = "运势tab页-今日-进入"
    const val FORTUNE_TAB_TOMORROW_ENTER = "运势tab页-明日-进入"
    const val FORTUNE_TAB_NOT_OPENED_ENTER = "运势tab页-未开启-进入"
    const val FORTUNE_TAB_NOT_OPENED_OPEN_BAZI_CLICK = "运势tab页-未开启-开启我的八字运势-点击"
    const val FORTUNE_TAB_NOT_OPENED_WEALTH_CLICK = "运势tab页-未开启-财富-点击"
    const val FORTUNE_TAB_NOT_OPENED_HEALTH_CLICK = "运势tab页-未开启-健康-点击"
    const val FORTUNE_TAB_NOT_OPENED_CAREER_CLICK = "运势tab页-未开启-事业-点击"
    const val FORTUNE_TAB_NOT_OPENED_LOVE_CLICK = "运势tab页-未开启-婚恋-点击"

    //运势tab页
    const val FORTUNE_TAB_OPENED_PAGE_ENTER = "运势tab页-已开启-进入"
    const val FORTUNE_TAB_OPENED_EDIT_INFO_CLICK = "运势tab页-已开启-修改信息-点击"
    const val FORTUNE_TAB_WEEKLY_WEALTH_CLICK = "运势tab页-周运势-财富-点击"
    const val FORTUNE_TAB_WEEKLY_HEALTH_CLICK = "运势tab页-周运势-健康-点击"
    const val FORTUNE_TAB_WEEKLY_CAREER_CLICK = "运势tab页-周运势-事业-点击"
    const val FORTUNE_TAB_WEEKLY_LOVE_CLICK = "运势tab页-周运势-婚恋-点击"
    /**
     * The year is written into both the constant name and its value, so a different year needs a
     * new constant.
     */
    const val FORTUNE_TAB_2020_UNLOCK_ALL_CLICK = "运势tab页-2020年-一键解锁所有运势-点击"
    const val PROFILE_SAVE_CLICK = "个人信息-点击保存"
    const val MY_INFO_SAVE_SUCCESS = "我的信息-保存成功"
    const val EDIT_FORTUNE_OPEN = "编辑运势-开启"


    const val ALMANAC_TAB_BACK_TODAY_CLICK = "黄历tab页-返回今日-点击"
    const val ALMANAC_TAB_CONFIRM_TIME = "黄历tab页-确定选择时间"
    const val ALMANAC_TAB_EXPOSE = "黄历tab页-曝光"
    const val ALMANAC_TAB_PREVIOUS_DAY = "黄历tab页-前一天"
    const val ALMANAC_TAB_NEXT_DAY = "黄历tab页-后一天"
    /**
     * The "N" here is literal text inside the string, not a placeholder filled at run time.
     */
    const val ALMANAC_TAB_AD_REFRESH_STRATEGY = "黄历tab页-每N次刷新网盟-策略生效"
    const val ALMANAC_TAB_GOOD_DAY_QUERY = "黄历tab页-吉日查询"
    const val ALMANAC_TAB_SUITABLE = "黄历tab页-宜"
    const val ALMANAC_TAB_AVOID = "黄历tab页-忌"
    const val ALMANAC_TAB_HOUR_SUITABLE_AVOID = "黄历tab页-时辰宜忌"
    const val ALMANAC_TAB_AUSPICIOUS_DAY = "黄历tab页-黄道吉日"
    const val ALMANAC_TAB_CLASH = "黄历tab页-冲煞"
    const val ALMANAC_TAB_FIVE_ELEMENTS = "黄历tab页-五行"
    const val ALMANAC_TAB_FETUS_GOD = "黄历tab页-今日胎神"
    const val ALMANAC_TAB_PENGZU_TABOO = "黄历tab页-彭祖百忌"
    const val ALMANAC_TAB_LUNAR_MANSIONS = "黄历tab页-二十八星宿"
    const val ALMANAC_TAB_MODERN_TEXT_VIEW = "黄历tab页-查看现代文解读"
    const val ALMANAC_TAB_DIVINATION_CARD_EXPOSE = "黄历tab页-测算卡片-曝光"
    const val ALMANAC_TAB_DIVINATION_CARD_CLICK = "黄历tab页-测算卡片-点击"

    const val ALMANAC_MODERN_TEXT_ENTER = "黄历现代文-进入"

    const val WEATHER_PAGE_EXPOSE = "天气页-曝光"
    const val WEATHER_PULL_REFRESH = "天气-下拉刷新"
    const val WEATHER_SWITCH_CITY_CLICK = "天气-切换城市-点击"

    const val DREAM_BIG_IMAGE_AD = "周公解梦-大图广告"
    const val DREAM_RESULT_ENTER = "周公解梦结果页-进入"
    const val DREAM_DETAIL_CLICK = "周公解梦详情-点击"

    //吉日查询
    const val GOOD_DAY_SUITABLE_SHOW = "吉日查询-宜-展示"
    const val GOOD_DAY_AVOID_SHOW = "吉日查询-忌-展示"
    const val GOOD_DAY_DETAIL_CLICK = "吉日查询详情-点击"
    const val GOOD_DAY_SELECT_DATE = "吉日查询-选择日期"
    const val GOOD_DAY_SELECT_LUNAR_DATE_CONFIRM = "吉日查询-选择日期-按农历选择并确认"
    const val GOOD_DAY_RESULT_DATE_CLICK = "吉日查询-结果页日期点击"
    const val GOOD_DAY_QUERY = "吉日查询"

    /**
     * These two are bare single-segment names that suffixes can extend: DREAM_INTERPRETATION plus
     * VIDEO_UNLOCK_DIALOG_SHOW_SUFFIX gives "周公解梦-看视频解锁弹窗-展示".
     */
    const val DREAM_INTERPRETATION = "周公解梦"
    const val ALMANAC_MODERN_TEXT = "黄历现代文"

    /**
     * Like DOWNLOAD_DIALOG_SHOW_SUFFIX, each of these adds a dialog segment and an action segment
     * after a leading hyphen.
     */
    const val VIDEO_UNLOCK_DIALOG_SHOW_SUFFIX = "-看视频解锁弹窗-展示"
    const val VIDEO_UNLOCK_DIALOG_CLICK_SUFFIX = "-看视频解锁弹窗-点击"
    const val VIDEO_UNLOCK_DIALOG_CLOSE_SUFFIX = "-看视频解锁弹窗-关闭"

    //节日集合页
    const val FESTIVALS_LEGAL_HOLIDAY_SHOW = "节日集合页-法定节假日-展示"
    const val FESTIVALS_LEGAL_HOLIDAY_CLICK = "节日集合页-法定节假日-节日点击"
    const val FESTIVALS_SOLAR_TERM_SHOW = "节日集合页-二十四节气-展示"
    const val FESTIVALS_SOLAR_TERM_CLICK = "节日集合页-二十四节气-节日点击"
    const val FESTIVALS_POPULAR_SHOW = "节日集合页-热门节日-展示"
    const val FESTIVALS_POPULAR_CLICK = "节日集合页-热门节日-节日点击"
    //节日详情
    const val FESTIVAL_DETAIL_YEAR_HOLIDAYS = "节日详情-查看全年节假日"
    const val FESTIVAL_DETAIL_YEAR_SOLAR_TERMS = "节日详情-查看全年节气"
    const val FESTIVAL_DETAIL_YEAR_BUDDHIST = "节日详情-查看全年佛教节日"

    //提醒
    const val REMINDER_ADD_NOTE_SLIDE = "记事提醒-添加-记事-滑动"
    const val REMINDER_ADD_BIRTHDAY_SLIDE = "记事提醒-添加-生日-滑动"
    const val REMINDER_ADD_ANNIVERSARY_SLIDE = "记事提醒-添加-纪念日-滑动"
    const val REMINDER_ADD_NOTE_CLICK = "记事提醒-添加-记事-点击"
    const val REMINDER_ADD_BIRTHDAY_CLICK = "记事提醒-添加-生日-点击"
    const val REMINDER_ADD_ANNIVERSARY_CLICK = "记事提醒-添加-纪念日-点击"
    const val REMINDER_LIST_BIRTHDAY_HISTORY_CLICK = "记事提醒-列表-生日-查看历史提醒-点击"
    const val REMINDER_LIST_ANNIVERSARY_HISTORY_CLICK = "记事提醒-列表-纪念日-查看历史提醒-点击"
    const val REMINDER_LIST_NOTE_HISTORY_CLICK = "记事提醒-列表-记事-查看历史提醒-点击"
    const val REMINDER_LIST_BIRTHDAY_CLICK = "记事提醒-列表-生日-点击"
    const val REMINDER_LIST_ANNIVERSARY_CLICK = "记事提醒-列表-纪念日-点击"
    const val REMINDER_LIST_NOTE_CLICK = "记事提醒-列表-记事-点击"
    const val REMINDER_EDIT_NOTE_SAVE_CLICK = "记事提醒-编辑记事-保存-点击"
    const val ANNIVERSARY_SAVE_SUCCESS = "添加纪念日-保存成功-事件"
    const val REMINDER_LIST_PLUS_CLICK = "记事提醒-列表-加号-点击"
    const val REMIND_LIST_ITEM_CLICK = "提醒列表-单条提醒点击"
    const val REMIND_DELETE_BUTTON = "提醒-删除-按钮"
    const val REMIND_LIST_LONG_PRESS_CLICK = "提醒列表-长按-点击"
    const val REMIND_LIST_EDIT_CLICK = "提醒列表-编辑-点击"
    const val REMIND_LIST_DELETE_CLICK = "提醒列表-删除-点击"
    const val REMIND_LIST_ADD_BUTTON_CLICK = "提醒列表-新添加提醒按钮-点击"
    const val REMINDER_LIST_HISTORY_CLICK = "记事提醒-列表-查看历史提醒-点击"
    /**
     * These three constants hold one identical string, so the schedule, birthday and anniversary
     * history clicks produce the same event text.
     */
    const val HISTORY_SCHEDULE_ITEM_CLICK = "历史提醒列表-单条提醒-点击"
    const val HISTORY_BIRTHDAY_ITEM_CLICK = "历史提醒列表-单条提醒-点击"
    const val HISTORY_ANNIVERSARY_ITEM_CLICK = "历史提醒列表-单条提醒-点击"
    const val NEW_REMINDER_SCHEDULE_SAVE_CLICK = "新建提醒-日程保存-点击"
    const val NEW_SCHEDULE_SAVE_REPEAT = "新建日程提醒-点击保存-重复"
    const val NEW_SCHEDULE_SAVE_NO_REPEAT = "新建日程提醒-点击保存-不重复"
    const val NEW_REMINDER_BIRTHDAY_SAVE_CLICK = "新建提醒-生日保存-点击"
    const val NEW_REMINDER_ANNIVERSARY_SAVE_CLICK = "新建提醒-纪念日保存-点击"

    const val REMINDER_EDIT_NOTE_DELETE_CLICK = "记事提醒-编辑记事-删除-点击"
    const val BIRTHDAY_DETAIL_DELETE_CLICK = "生日详情-删除-点击"
    const val ANNIVERSARY_DETAIL_DELETE_CLICK = "纪念日详情-删除-点击"

    //推送相关
    const val SETTINGS_WEEK_START_MONDAY = "设置-周首日-周一"
    const val SETTINGS_WEEK_START_SUNDAY = "设置-周首日-周日"
    const val NOTIFICATION_MESSAGE_SHOW = "通知栏消息-展示"
    const val NOTIFICATION_MESSAGE_CLICK = "通知栏消息-点击"
    const val NOTIFICATION_MESSAGE_DELETE = "通知栏消息-删除"
    /**
     * These two values begin with a lowercase Latin segment, so they sort and match apart from the
     * Chinese-prefixed notification names around them.
     */
    const val MOB_PUSH_SHOW = "mob推送-展示"
    const val MOB_PUSH_CLICK = "mob推送-点击"
    const val NOTIFICATION_ENABLED_USERS = "开启通知用户数"
    const val NOTIFICATION_DISABLED_USERS = "关闭通知用户数"
    const val NOTIFICATION_FORTUNE_NOT_OPENED_SHOW = "通知栏-未开启运势-展示"
    const val NOTIFICATION_FORTUNE_NOT_OPENED_CLICK = "通知栏-未开启运势-点击"
    const val RESIDENT_NOTIFICATION_WEEK_FORTUNE_CLICK = "常驻通知栏-本周运势-点击"
    const val RESIDENT_NOTIFICATION_TODAY_REMIND_CLICK = "常驻通知栏-今日提醒-点击"
    const val RESIDENT_NOTIFICATION_CALENDAR_DETAIL_CLICK = "常驻通知栏-日历详情-点击"
    const val NOTIFICATION_REMINDER_SHOW = "通知栏-记事提醒-展示"
    const val NOTIFICATION_REMINDER_CLICK = "通知栏-记事提醒-点击"
    const val LOCAL_PUSH_FORTUNE = "本地推送-已开运势"
    const val LOCAL_PUSH_WEATHER = "本地推送-天气"
    const val LOCAL_PUSH_HOUR_SUITABLE_AVOID = "本地推送-时辰宜忌"
    const val LOCAL_PUSH_DREAM = "本地推送-周公解梦"
    const val LOCAL_PUSH_HISTORY_TODAY = "本地推送-历史今天"
    const val LOCAL_PUSH_CUSTOM_FALLBACK = "本地推送-自定义打底"
    const val SETTINGS_REMINDER_CLICK = "设置-记事提醒-点击"
    const val SETTINGS_FEEDBACK_CLICK = "设置-我要反馈-点击"
    const val SETTINGS_ABOUT_CLICK = "设置-关于我们-点击"
    const val FORTUNE_PAGE_SUBSCRIBE_DAILY_CLICK = "运势页-订阅每日运势-点击"
    /**
     * The parentheses in these dialog names are full-width characters, and any code that compares
     * against the text must use the same characters to match.
     */
    const val PUSH_DIALOG_FORTUNE_OPEN_CLICK = "开启推送通知弹窗（运势）-去开启-点击"
    const val FORTUNE_PAGE_PUSH_ENABLED = "运势页-开启推送成功"
    const val SETTINGS_PAGE_PUSH_OPEN_CLICK = "设置页-开启推送通知-去开启-点击"
    const val SETTINGS_PAGE_PUSH_ENABLED = "设置页-开启推送成功"
    const val PUSH_DIALOG_COMMON_EXPOSE = "开启推送通知弹窗（通用）-曝光"
    const val PUSH_DIALOG_COMMON_OPEN_CLICK = "开启推送通知弹窗（通用）-去开启-点击"
    const val PUSH_DIALOG_COMMON_CANCEL_CLICK = "开启推送通知弹窗（通用）-取消-点击"
    const val PUSH_DIALOG_COMMON_PUSH_ENABLED = "开启推送通知弹窗（通用）-开启推送成功"
    const val REMINDER_LIST_PUSH_GUIDE_EXPOSE = "记事提醒-列表页-开启推送通知引导栏-曝光"
    const val REMINDER_LIST_PUSH_GUIDE_OPEN_CLICK = "记事提醒-列表页-开启推送通知引导栏-去开启-点击"
    const val REMINDER_IMPORTANT_DIALOG_EXPOSE = "记事提醒-重要提示弹窗-曝光"
    const val REMINDER_IMPORTANT_DIALOG_OPEN_CLICK = "记事提醒-重要提示弹窗-去开启-点击"
    const val REMINDER_TIP_DIALOG_EXPOSE = "记事提醒-提示弹窗-曝光"
    const val REMINDER_TIP_DIALOG_OPEN_CLICK = "记事提醒-提示弹窗-去开启-点击"
    const val REMINDER_PUSH_ENABLED = "记事提醒-开启推送成功"

    //应用内弹框
    const val PUSH_DIALOG_SECOND_LEVEL_EXPOSE = "开启推送弹窗-第二层级-曝光"
    const val PUSH_DIALOG_SECOND_LEVEL_OPEN_CLICK = "开启推送弹窗-第二层级-去开启-点击"

    //应用内权限
    const val STORAGE_PERMISSION_GRANTED = "存储权限-已授权"
    const val STORAGE_PERMISSION_DENIED = "存储权限-未授权"
    const val STORAGE_PERMISSION_UNKNOWN = "存储权限-未知"
    const val DEVICE_PERMISSION_GRANTED = "设备权限-已授权"
    const val DEVICE_PERMISSION_DENIED = "设备权限-未授权"
    const val DEVICE_PERMISSION_UNKNOWN = "设备权限-未知"

    /**
     * From here to the end, the values are lowercase ASCII snake_case with no hyphen segments,
     * unlike the rest of the object.
     */
    const val IS_IN_MULTIWINDOW_MODE = "is_in_multiwindow_mode"

    //页面首次时间戳错乱问题
    const val EVENT_PAGE_START_WRONG_TIME = "event_page_start_wrong_time"

    //页面首次时间戳错乱问题
    const val EVENT_PAGE_END_WRONG_TIME = "event_page_end_wrong_time"

    /**
     * The name states a launch count above three within thirty seconds; the value only labels that
     * condition and holds no threshold that code could read.
     */
    const val EVENT_LAUNCH_TIMES_OVER_THREE_IN_THIRTY_SECOND = "event_launch_times_over_three_in_thirty_second"

    //上报数据配置异常
    const val EVENT_REPORT_SIZE_CONFIGURATIONS_EXCEPTION = "event_report_size_configurations_exception"


}
