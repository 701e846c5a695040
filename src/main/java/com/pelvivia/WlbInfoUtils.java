/*
 * Static helpers that forward identifier and channel lookups to WlbDeviceUtils, WlbIdentifier and
 * WlbProjectInfoUtils, passing the caller's value argument through unchanged. One method does its
 * own work: it turns a touch point into a position relative to a view's size.
 */
package com.pelvivia;

import android.content.Context;
import android.view.View;

import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbProjectInfoUtils;


public class WlbInfoUtils {
    /**
     * 第一次安装的渠道
     * 安装的渠道
     */
    public static String getFirstInstallChannel(Context context) {
        // Passes an empty string as the second argument, where the other lookups pass the caller's
        // value.
        return WlbProjectInfoUtils.getFirstInstallChannel(context,"");
    }

    /**
     * 设备硬件的序列号
     */
    public static String getSerial(Context context,String value) {
        return WlbDeviceUtils.getSerial(context,value);
    }

    /**
     * 手机卡的唯一标识
     */
    public static String getICCID(Context context,String value) {
        return WlbDeviceUtils.getICCID(context,value);
    }

    /**
     * 国际移动用户识别码
     */
    public static String getIMSI(Context context, String value) {
        return WlbDeviceUtils.getIMSI(context,value);
    }

    /**
     * 手机标识符，获取后缓存，其他地方使用缓存
     */
    public static String getIMEI(Context context, String value) {
        return WlbDeviceUtils.getIMEIUseCache(context,value);
    }

    /**
     * 设备的 androidID，使用缓存
     */
    public static String getAndroidID(Context context, String value) {
        return WlbDeviceUtils.getAndroidIDUseCache(context,value);
    }

    /**
     * 平台生成的唯一标识UUID
     */
    public static String getWlbUUid(Context context, String value) {
        return WlbIdentifier.getUUID(context,value);
    }

    /**
     * WIFI mac 地址
     * 设备的mac地址
     */
    public static String getMAC(Context context, String value) {
        return WlbDeviceUtils.getMACUseCache(context,value);
    }

    /**
     * 蓝牙 mac 地址
     */
    public static String getBlueToothAddress(Context context, String value) {
        return WlbDeviceUtils.getBtAddressUseCache(context,value);
    }

    /**
     * 根据控件的view ，获取点击的位置相对于控件左上角位置的 (相对点)
     * 获取点击的位置相对于控件左上角位置的
     *
     * @param view: 当前控件
     * @param x:    点击的X位置 (可通过 event.getX() 获取)
     * @param y:    点击的Y位置 (可通过 event.getY() 获取)
     * @return 相对位置 float[2]，第1个数值：左侧比例，第2个数值：顶部比例
     */
    public static float[] getClickRelativePos(View view, float x, float y) {
        float[] result = new float[2];
        // A null view, or one not yet measured with zero width or height, yields {-1, -1} instead
        // of dividing by zero.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            //保除留小数点3位
            float left = Math.round((Float.valueOf(x) / view.getWidth()) * 1000) / 1000f;
            // Each coordinate is divided by the view size and rounded to three decimals: x = 50 in
            // a 300-wide view gives 50 / 300 = 0.16667, which times 1000 rounds to 167, so left =
            // 0.167. Points outside the view are not clamped and can give values below 0 or above
            // 1.
            float top = Math.round((Float.valueOf(y) / view.getHeight()) * 1000) / 1000f;
            result[0] = left;
            result[1] = top;
        } else {
            result[0] = -1;
            result[1] = -1;
        }
        return result;
    }

    /**
     * 平台统一唯一 id，不存在时创建
     */
    public static String getWlbUid(Context context, String value) {
        return WlbIdentifier.getOrCreateUID(context,value);
    }
}
