/*
 * Collects the fields of one custom property event through chained setters and turns them into a
 * JSON record on send. send and sendNow both call createEvent, which copies the current field
 * values, the client's version and channel and a fresh timestamp into a JSONObject, wraps it with
 * EventFactory.createCountPropEvent and hands it to the owning IClientImpl; sendNow then also asks
 * the client to send at once. Fields are never cleared, so the same builder can be sent again and
 * yields a new record with a new timestamp. Failures are logged and the event is dropped.
 */
package com.pelvivia;

import android.text.TextUtils;

import com.pelvivia.annotations.Nullable;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.util.WlbCollectionUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbTextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description: 自定义事件构建类
 */


public class WlbPropEvent {

    private static final String TAG = WlbPropEvent.class.getSimpleName();
    /**
     * Used for version, channel, addEvent and sendNow; it is dereferenced inside the try blocks,
     * so a null owner ends in a logged error and no event.
     */
    private final IClientImpl mClient;
    private String eventId;
    private int actionType; //辅助参数，判断事件来源操作系统, 安卓为0

    private String pageName;// pageName
    private String position;// position

    private String left;// 点击位置坐标体系中的left
    private String top;// 点击位置坐标体系中的top
    private String lastLink;
    private String presentLink;
    private String type;
    private String picId;
    private String requestType;
    private String htmlVersion;
    private String adsource;
    private String taskid;
    private String column1;
    private String column2;
    private String column3;
    private String column4;
    private String column5;
    /**
     * Created on the first accepted addExtendProp or addExtendProps call; ignored whenever
     * customExtendObj is set.
     */
    private Map<String, String> extendPropMap;
    private JSONObject customExtendObj;

    public WlbPropEvent(IClientImpl owner, String eventId, int type) {
        this.mClient = owner;
        this.eventId = eventId;
        this.actionType = type;
    }

    public WlbPropEvent(IClientImpl owner, String eventId) {
        this(owner, eventId, 0);
    }

    @Nullable
    private EventJsonData createEvent() {
        // A null or empty event id produces no record, so send and sendNow then do nothing.
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        try {
            JSONObject eventJson = new JSONObject();
            String version = mClient.getVersionName("unknown");
            // putOpt skips null values, so setters never called leave their keys out of the JSON
            // instead of writing nulls.
            eventJson.putOpt("actionID", eventId);
            eventJson.putOpt("actionType", actionType);
            // The count is fixed at 1 for each record built.
            eventJson.putOpt("count", 1);
            eventJson.putOpt("version", version);
            eventJson.putOpt("timeMills", System.currentTimeMillis());
            eventJson.putOpt("channel", mClient.getChannel(""));
            eventJson.putOpt("pageName", pageName);
            eventJson.putOpt("position", position);
            eventJson.putOpt("left", left);
            eventJson.putOpt("top", top);
            eventJson.putOpt("lastLink", lastLink);
            eventJson.putOpt("presentLink", presentLink);
            eventJson.putOpt("type", type);
            eventJson.putOpt("picId", picId);
            eventJson.putOpt("requestType", requestType);
            eventJson.putOpt("htmlVersion", htmlVersion);
            eventJson.putOpt("adsource", adsource);
            eventJson.putOpt("taskid", taskid);
            eventJson.putOpt("column1", column1);
            eventJson.putOpt("column2", column2);
            eventJson.putOpt("column3", column3);
            eventJson.putOpt("column4", column4);
            eventJson.putOpt("column5", column5);

            // A custom JSON object wins outright: entries added through addExtendProp are then not
            // sent at all, not merged.
            if (customExtendObj != null) {
                eventJson.putOpt("extend", customExtendObj);
            } else if (WlbCollectionUtils.isValid(extendPropMap)) {
                JSONObject extJson = new JSONObject();
                // Map entries are copied into a new object on each build, so later map changes
                // affect only later sends.
                for (Map.Entry<String, String> entry : extendPropMap.entrySet()) {
                    extJson.putOpt(entry.getKey(), entry.getValue());
                }
                eventJson.putOpt("extend", extJson);
            }
            return EventFactory.createCountPropEvent(eventJson);
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "createEvent");
        }
        return null;
    }

    public void send() {
        try {
            EventJsonData eventRecord = createEvent();
            if (eventRecord != null) {
                mClient.addEvent(eventRecord);
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "send error");
        }
    }

    public void sendNow() {
        try {
            EventJsonData eventRecord = createEvent();
            if (eventRecord != null) {
                mClient.addEvent(eventRecord);
                // Runs only after addEvent, and only when a record was built.
                mClient.sendNow();
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "sendNow error");
        }
    }

    public WlbPropEvent addExtendProp(String key, String value) {
        // When WlbTextUtils.isAnyEmpty reports the key or value empty, the pair is dropped
        // silently and the builder is still returned so chains continue.
        if (WlbTextUtils.isAnyEmpty(key, value)) {
            return this;
        }
        if (extendPropMap == null) {
            extendPropMap = new HashMap<>();
        }
        // A repeated key replaces the earlier value.
        extendPropMap.put(key, value);
        return this;
    }

    public WlbPropEvent addExtendProps(Map<String, String> extPropMap) {
        if (WlbCollectionUtils.isNotValid(extPropMap)) {
            return this;
        }
        if (extendPropMap == null) {
            extendPropMap = new HashMap<>();
        }
        // Incoming entries overwrite existing ones with the same key; unlike addExtendProp, the
        // entries are not checked for empty keys or values.
        extendPropMap.putAll(extPropMap);
        return this;
    }

    //页面名称		所在页面或区域的名称
    public WlbPropEvent pageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    //点击位置		点击的位置坐标(横向，纵向)
    public WlbPropEvent position(String position) {
        this.position = position;
        return this;
    }

    /**
     * 点击的位置坐标(横向，纵向)在布局中的相对位置,0.000-1.000
     */
    public WlbPropEvent clickRelativeCoordinate(String left, String top) {
        // Both values are stored as given; nothing here checks that they lie in the 0.000 to 1.000
        // range.
        this.left = left;
        this.top = top;
        return this;
    }

    /**
     * 自定义字段		自定义属性，非核心指标
     */
    public WlbPropEvent column1(String column1) {
        this.column1 = column1;
        return this;
    }

    /**
     * 自定义字段		自定义属性，非核心指标
     */
    public WlbPropEvent column2(String column2) {
        this.column2 = column2;
        return this;
    }

    /**
     * 自定义字段		自定义属性，非核心指标
     */
    public WlbPropEvent column3(String column3) {
        this.column3 = column3;
        return this;
    }

    /**
     * 自定义字段		自定义属性，非核心指标
     */
    public WlbPropEvent column4(String column4) {
        this.column4 = column4;
        return this;
    }

    /**
     * 自定义字段		自定义属性，非核心指标
     */
    public WlbPropEvent column5(String column5) {
        this.column5 = column5;
        return this;
    }

    /**
     * Html版本号		当webview中加载的为Htmy5时，记录其版本号
     */
    public WlbPropEvent htmlVersion(String htmlVersion) {
        this.htmlVersion = htmlVersion;
        return this;
    }

    /**
     * 当前页面地址		发生点击事件后，进入的页面地址
     */
    public WlbPropEvent lastLink(String lastLink) {
        this.lastLink = lastLink;
        return this;
    }

    /**
     * 原始跳转地址		发生点击事件前的页面地址
     */
    public WlbPropEvent presentLink(String presentLink) {
        this.presentLink = presentLink;
        return this;
    }

    /**
     * 点击元素类型		标记点击元素的类型（a 标签/img 标签/other）
     */
    public WlbPropEvent type(String type) {
        this.type = type;
        return this;
    }

    /**
     * 图片id		当点击元素为图片时，该图片的id标识
     */
    public WlbPropEvent picId(String picId) {
        this.picId = picId;
        return this;
    }

    /**
     * 请求类型		发生点击事件时，记录页面的请求类型.get/post/other
     */
    public WlbPropEvent requestType(String requestType) {
        this.requestType = requestType;
        return this;
    }

    /**
     * 广告来源		事件发生所在页面、或区域属于哪一种来源的广告，或者不属于广告，如①百度联盟；②百度搜索；③手工广告；④其他广告；
     */
    public WlbPropEvent adsource(String adsource) {
        this.adsource = adsource;
        return this;
    }

    /**
     * 任务id		当事件发生所在页面/区域，来源于某一广告任务时
     */
    public WlbPropEvent taskid(String taskid) {
        this.taskid = taskid;
        return this;
    }

    /**
     * 扩展字段		以json形式表示。key/value对象。
     */
    public WlbPropEvent setCustomExentObj(JSONObject obj) {
        // Stored by reference, so changes made to obj before sending appear in the record; passing
        // null brings the extend map back into use.
        this.customExtendObj = obj;
        return this;
    }
}
