/*
 * String keys under which the SDK stores its flags, counters and version. These strings are the
 * stored names, so renaming one leaves values saved under the old name unread.
 * PermissionStats.init reads SHOW_PERMISSION_GUIDE_KEY to decide whether this is a first launch.
 */
package com.galdetix.permissionsdk.common;

public class PreferenceKeys {
    /**
     * 是否首次展示
     */
    public static final String IS_FIRST_SHOW_KEY = "is_first_show";

    /**
     * 是否看过隐私协议
     */
    public static final String SHOW_PRIVACY_AGREEMENT_KEY = "show_privacy_agreement_key";

    /**
     * 是否看过权限收集引导界面
     */
    public static final String SHOW_PERMISSION_GUIDE_KEY = "show_permission_guide_key";

    /**
     * 是否显示申请完权限后的弹框
     */
    public static final String SHOW_RESULT_AFTER_REQUEST_KEY = "show_result_after_request_key";

    /**
     * 记录申请权限的次数
     */
    public static final String REQUEST_PERMISSION_COUNT_KEY = "request_permission_count_key";

    /**
     * 权限弹框是否首次展示
     */
    public static final String PERMISSION_DIALOG_FIRST_SHOW_KEY = "permission_dialog_first_show_key";

    /**
     * 从设置页面返回时权限弹框是否首次展示
     */
    public static final String PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW_KEY = "permission_dialog_from_setting_first_show_key";

    /**
     * 是否需要重新加载数据
     */
    public static final String NEED_RELOAD_DATA_KEY = "sp_need_reload_data";

    /**
     * sdk的版本号
     */
    public static final String SDK_VERSION_KEY = "sp_sdk_version_key";

}
