/*
 * Reports whether a call comes within 600 ms of the last accepted call, using one static timestamp
 * shared by every caller.
 */
package com.rj.huangli.utils;

// 快速防抖判断, 短时间内的截取
public class RapidClickGuard
{
    private static long lastCallTime = 0;     // 上次调用的时间

    public static boolean isRapidClick()
    {
        long timeNow = System.currentTimeMillis();
        long temp = timeNow - lastCallTime;
        // 600毫秒内的重复调用视为快速点击
        if ((temp >= 0 && temp <= 600)) {
            return true;
        } else {
            // Only accepted calls move the timestamp, so calls at 1000, 1500 and 1700 ms give
            // false, true, false.
            lastCallTime = timeNow;
            return false;
        }
    }

}
