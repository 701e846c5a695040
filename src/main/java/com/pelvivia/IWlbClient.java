/*
 * Declares what a reporting client offers: page start and end marks, plain, custom, click-position
 * and error events, setters for version, identity, location and header values, and getters that
 * return header and common data as JSON objects. WlbStatistic.getAppClient hands out one instance.
 */
package com.pelvivia;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * @description: 提供记录事件上报的客户端接口
 */


public interface IWlbClient {

    /**
     * Marked deprecated, so callers compiling against it get a warning; no replacement is named
     * here.
     */
    @Deprecated
    void setChannel(String channel);

    WlbPropEvent newPropEvent(String eventId);

    WlbNetMonitor newNetMonitor();

    void requestLocation(Context context);

    /**
     * 开始记录页面事件（接口会自动计算页面耗时）
     *
     * @param pageId 页面id
     */
    void onPageStart(String pageId);

    /**
     * 结束记录页面事件（接口会自动计算页面耗时）
     *
     * @param pageId 页面id
     */
    void onPageEnd(String pageId);

    /**
     * 记录事件发生的时刻，不包含任何其他信息
     *
     * @param eventId 事件id
     */
    void onEvent(String eventId);

    /**
     * 开始上报sdk自定义事件
     */
    void onSdkLaunch();

    /**
     * 上报自定义的事件
     */
    void onSelfDefinedEvent(JSONObject selfDefinedEvent);

    void onClickPosEvent(String pageName, View view, float x, float y);

    /**
     * 上报异常信息
     *
     * @param key   索引，按照key来统计计数、去重、过滤等等
     * @param value 异常堆栈，信息
     */
    void reportError(String key, String value);

    /**
     * Overload that takes the Throwable itself instead of a prepared string.
     */
    void reportError(String key, Throwable value);

    void setVersionName(String versionName);

    void setVersionCode(int versionCode);

    void setTourist(boolean tourist);

    void setPassId(String passId);

    void setPhone(String phone);

    void setHeaderExtend(String headerExtend);

    void setLocation(double longitude, double latitude);

    JSONObject getHeaderInfo();

    JSONObject getHeaderInfoWithoutHlguard();

    JSONObject getCommonMsg();

    JSONObject getCommonMsgWithoutHlguard();
}
