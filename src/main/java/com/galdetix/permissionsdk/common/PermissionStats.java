/*
 * Builds analytics event names from fixed prefixes, the permission's short name and template or
 * click parts, and sends them to the app's WlbStatistic client, also writing each one to Logger.
 * For calls with token 0, the prefix is first_launch# or normal_launch#, chosen by isFirstLaunch.
 * init() must load that flag first; until it does, the flag is false and normal_launch# is used. A
 * nonzero token gets the runtime# prefix, plus a #id tail when an id is given.
 */
package com.galdetix.permissionsdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.galdetix.epermission.util.Logger;
import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

public class PermissionStats {

    /**
     * Public keys and suffixes meant to be joined by callers; for example PRIVACY_DIALOG_KEY +
     * AGREE_SUFFIX gives privacy_dialog#agree.
     */
    public static final String PRIVACY_DIALOG_KEY = "privacy_dialog";
    public static final String AGREE_SUFFIX = "#agree";
    public static final String DISAGREE_SUFFIX = "#disagree";
    public static final String PRIVACY_SUFFIX = "#privacy";
    public static final String PROTOCOL_SUFFIX = "#protocol";

    public static final String SETTING_DIALOG_KEY = "setting_dialog";
    public static final String WARNING_DIALOG_KEY = "warning_dialog";
    public static final String WARNING_DIALOG_SUFFIX = "#warning_dialog";
    public static final String PRIVACY_WARNING_DIALOG_KEY = "privacy_warning_dialog";
    public static final String CLOSE_SUFFIX = "#close";
    public static final String GO_SETTING_SUFFIX = "#go_setting";
    public static final String NOT_SETTING_SUFFIX = "#not_setting";
    public static final String KNOWN_SUFFIX = "#known";

    /**
     * Each private prefix ends with # so that parts joined directly stay separated, as in
     * first_launch#request#CAMERA.
     */
    private static final String FIRST_LAUNCH_PREFIX = "first_launch#";
    private static final String NORMAL_LAUNCH_PREFIX = "normal_launch#";
    private static final String RUNTIME_PREFIX = "runtime#";
    private static final String CALL_AUTHOR_EVENT = "call_author";
    private static final String AUTHOR_SUCCESS_EVENT = "author_success";
    private static final String REQUEST_PREFIX = "request#";
    private static final String GRANTED_PREFIX = "granted#";
    private static final String GO_SETTING_PREFIX = "go_setting#";
    private static final String DENIED_PREFIX = "denied#";
    private static final String FOREVER_DENIED_PREFIX = "forever_denied#";
    private static final String SHOW_SEPARATOR = "#show#";
    private static final String CLICK_SEPARATOR = "#click#";

    // 是否首次启动，由 init() 读取
    private static boolean isFirstLaunch;
    private PermissionStats() {}

    public static void init() {
        // true is passed as the default, so when no value is stored the session counts as a first
        // launch.
        isFirstLaunch = SharedPrefsHelper.getBoolean(PreferenceKeys.SHOW_PERMISSION_GUIDE_KEY, true);
    }

    /**
     * A null context or an empty event is dropped without a report. Logger writes only after the
     * client has taken the event, so nothing is logged when there is no client.
     */
    private static void logEvent(Context context, String event) {
        if (context != null && !TextUtils.isEmpty(event)) {
            IWlbClient wlbClient = WlbStatistic.getAppClient(context);
            if (wlbClient != null) {
                wlbClient.onEvent(event);
                Logger.log(event);
            }
        }
    }

    public static void logCallAuthor(Context context) {
        // Produces first_launch#call_author or normal_launch#call_author.
        String event = isFirstLaunch ? FIRST_LAUNCH_PREFIX + CALL_AUTHOR_EVENT : NORMAL_LAUNCH_PREFIX + CALL_AUTHOR_EVENT;
        logEvent(context, event);
    }

    public static void logAuthorSuccess(Context context) {
        String event = isFirstLaunch ? FIRST_LAUNCH_PREFIX + AUTHOR_SUCCESS_EVENT : NORMAL_LAUNCH_PREFIX + AUTHOR_SUCCESS_EVENT;
        logEvent(context, event);
    }

    /**
     * Example: token 0, first launch, permission android.permission.CAMERA and templateType #guide
     * give first_launch#request#CAMERA#guide. With token 3 and id 7 the result is
     * runtime#request#CAMERA#guide#7. The id is ignored when token is 0.
     */
    public static void logRequest(Context context, String templateType, String permission, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + REQUEST_PREFIX + permissionStatsValue + templateType
                    : NORMAL_LAUNCH_PREFIX + REQUEST_PREFIX + permissionStatsValue + templateType);
        } else {
            event.append(RUNTIME_PREFIX + REQUEST_PREFIX + permissionStatsValue + templateType);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }
        logEvent(context, event.toString());

    }

    /**
     * Same layout as logRequest, with granted# in place of request#.
     */
    public static void logGranted(Context context, String templateType, String permission, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + GRANTED_PREFIX + permissionStatsValue + templateType
                    : NORMAL_LAUNCH_PREFIX + GRANTED_PREFIX + permissionStatsValue + templateType);
        } else {
            event.append(RUNTIME_PREFIX + GRANTED_PREFIX + permissionStatsValue + templateType);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }
        logEvent(context, event.toString());
    }

    /**
     * The go-setting events carry no templateType; for example
     * normal_launch#go_setting#granted#CAMERA, with #id added only for a nonzero token.
     */
    public static void logGoSettingGranted(Context context, String permission, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + GO_SETTING_PREFIX + GRANTED_PREFIX + permissionStatsValue
                    : NORMAL_LAUNCH_PREFIX + GO_SETTING_PREFIX + GRANTED_PREFIX + permissionStatsValue);
        } else {
            event.append(RUNTIME_PREFIX + GO_SETTING_PREFIX + GRANTED_PREFIX + permissionStatsValue);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }
        logEvent(context, event.toString());
    }

    /**
     * Same layout as logRequest, with denied#.
     */
    public static void logDenied(Context context, String templateType, String permission, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + DENIED_PREFIX + permissionStatsValue + templateType
                    : NORMAL_LAUNCH_PREFIX + DENIED_PREFIX + permissionStatsValue + templateType);
        } else {
            event.append(RUNTIME_PREFIX + DENIED_PREFIX + permissionStatsValue + templateType);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }
        logEvent(context, event.toString());
    }

    /**
     * Same as logGoSettingGranted, with denied# after go_setting#.
     */
    public static void logGoSettingDenied(Context context, String permission, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + GO_SETTING_PREFIX + DENIED_PREFIX + permissionStatsValue
                    : NORMAL_LAUNCH_PREFIX + GO_SETTING_PREFIX + DENIED_PREFIX + permissionStatsValue);
        } else {
            event.append(RUNTIME_PREFIX + GO_SETTING_PREFIX + DENIED_PREFIX + permissionStatsValue);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }

        logEvent(context, event.toString());
    }

    /**
     * Same layout as logRequest, with forever_denied#.
     */
    public static void logForeverDenied(Context context, String templateType, String permission, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + FOREVER_DENIED_PREFIX + permissionStatsValue + templateType
                    : NORMAL_LAUNCH_PREFIX + FOREVER_DENIED_PREFIX + permissionStatsValue + templateType);
        } else {
            event.append(RUNTIME_PREFIX + FOREVER_DENIED_PREFIX + permissionStatsValue + templateType);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }
        logEvent(context, event.toString());
    }

    /**
     * The argument order is permission, then templateType, the reverse of logRequest. The event
     * puts the template first, as in runtime#T#show#CAMERA#id.
     */
    public static void logShow(Context context, String permission, String templateType, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + templateType + SHOW_SEPARATOR + permissionStatsValue
                    : NORMAL_LAUNCH_PREFIX + templateType + SHOW_SEPARATOR + permissionStatsValue);
        } else {
            event.append(RUNTIME_PREFIX + templateType + SHOW_SEPARATOR + permissionStatsValue);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }
        logEvent(context, event.toString());

    }

    /**
     * Builds template + clickType + #click# + short name; for example
     * normal_launch#T#close#click#CAMERA.
     */
    public static void logClick(Context context, String permission, String templateType, String clickType, int token, String id) {
        String permissionStatsValue = getLastSegment(permission);
        StringBuilder event = new StringBuilder();
        if (token == 0) {
            event.append(isFirstLaunch ? FIRST_LAUNCH_PREFIX + templateType + clickType + CLICK_SEPARATOR + permissionStatsValue
                    : NORMAL_LAUNCH_PREFIX + templateType + clickType + CLICK_SEPARATOR + permissionStatsValue);
        } else {
            event.append(RUNTIME_PREFIX + templateType + clickType + CLICK_SEPARATOR + permissionStatsValue);
            if (!TextUtils.isEmpty(id)) {
                event.append("#").append(id);
            }
        }

        logEvent(context, event.toString());
    }

    /**
     * 取最后一个点之后的部分，没有点时返回整个值
     */
    private static String getLastSegment(String permission) {
        // A null or empty permission returns null, and string concatenation in the callers then
        // writes it as the text null.
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        try {
            // The split is on a literal dot, and String.split drops trailing empty parts. CAMERA
            // stays CAMERA, a.b. gives b, and a lone "." gives an empty array, which falls through
            // to null.
            String[] sx = permission.split("\\.");
            if (sx != null && sx.length > 0) {
                return sx[sx.length - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 引导弹窗：展示上报
     */
    public static void logDialogShow(Context context, String dialogKey) { // dialogKey：WARNING_DIALOG_KEY，PRIVACY_DIALOG_KEY等
        // For example WARNING_DIALOG_KEY yields warning_dialog#show.
        logEvent(context, dialogKey + "#show");
    }

    /**
     * 引导弹窗：点击上报
     */
    public static void logDialogClick(Context context, String dialogKey, String itemDesc) {// dialogKey：WARNING_DIALOG_KEY，PRIVACY_DIALOG_KEY等
        // For example warning_dialog with #go_setting yields warning_dialog#go_setting#click.
        logEvent(context, dialogKey + itemDesc + "#click");
    }

    /**
     * 隐私弹窗：同意上报
     */
    public static void logPrivacyAgree(Context context) {
        // Sends privacy_dialog#agree.
        logEvent(context, PRIVACY_DIALOG_KEY + AGREE_SUFFIX);
    }
}
