package com.pelvivia.internal.client;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galdetix.env.EnvSwitcher;
import com.galdetix.env.network.BaseHostTransformer;
import com.galdetix.env.network.MultiBaseUrlInterceptor;
import com.google.gson.Gson;
import com.pelvivia.WlbConfigure;
import com.pelvivia.WlbInfoUtils;
import com.pelvivia.WlbNetMonitor;
import com.pelvivia.WlbPropEvent;
import com.pelvivia.WlbStatistic;
import com.pelvivia.internal.WorkerHandler;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.internal.model.ActiveStrategy;
import com.pelvivia.internal.response.SendDataResponse;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbLocationUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbNetworkUtils;
import com.pelvivia.util.WlbOAIDUtils;
import com.pelvivia.util.WlbProjectInfoUtils;
import com.pelvivia.util.WlbUtilities;
import com.pelvivia.util.sp.IPrefAccessor;
import com.pelvivia.util.sp.WlbSpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The main client. Events are stored at once in the preferences file "wlb_events" and sent in one
 * batch (header + events, JSON) by the worker thread, every send interval or when asked; a batch
 * the server takes is removed from the store. The server is the switcher's project
 * {@link WlbStatistic#SWITCH_PROJECT_NAME}: its online host is a placeholder of this build, so
 * while that project is online the events stay stored; a custom environment (host:port, e.g. the
 * local server) receives them.
 */
class WlbClient implements IClientImpl {
    private static final String TAG = "WlbClient";
    /**
     * Must stay the host in SEND_URL, because it is the only host the interceptor is told to
     * handle.
     */
    private static final String HOST = "wlb.portal.example";
    private static final String SEND_URL = "http://" + HOST + "/wlb/v1/send";
    private static final String PREF_EVENTS = "wlb_events";
    private static final String KEY_EVENTS = "events";

    private final Context context;
    /**
     * On the shared worker looper, so sends run one after another and never overlap.
     */
    private final Handler worker = new Handler(WorkerHandler.getWorkerLooper());
    /**
     * Maps a page id to its start time; guarded by this.
     */
    private final Map<String, Long> pageStarts = new HashMap<>();
    private final OkHttpClient http = new OkHttpClient.Builder()
            .addInterceptor(new MultiBaseUrlInterceptor<>(new BaseHostTransformer() {
                @Override
                public List<String> supportHostList() {
                    return Collections.singletonList(HOST);
                }
            }, WlbStatistic.SWITCH_PROJECT_NAME))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * The flag is cleared before sending, so an event added during the send schedules the next
     * one.
     */
    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            sendScheduled = false;
            send();
        }
    };
    /**
     * Guarded by sendTask, not by this.
     */
    private boolean sendScheduled;

    private String channel;
    private String versionName;
    private int versionCode;
    private boolean tourist;
    private String headerExtend;

    WlbClient(Context context) {
        this.context = context;
    }

    private IPrefAccessor store() {
        return WlbSpUtils.getPrefAccessor(context, PREF_EVENTS);
    }

    /**
     * The lock on this keeps the read, add and write atomic against send's trim.
     */
    @Override
    public synchronized void addEvent(EventJsonData event) {
        if (event == null) {
            return;
        }
        try {
            List<String> events = store().getStrList(KEY_EVENTS);
            events.add(event.toJson().toString());
            // If storing fails, the event is lost and no send is scheduled.
            store().putStrList(KEY_EVENTS, events);
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "addEvent");
            return;
        }
        // At most one delayed send is pending, and later events join it rather than postpone it.
        // With a 30 s interval, events at 0 s and 20 s both go out at 30 s.
        synchronized (sendTask) {
            if (!sendScheduled) {
                sendScheduled = true;
                worker.postDelayed(sendTask, TimeUnit.SECONDS.toMillis(WlbConfigure.getSendIntervalSeconds()));
            }
        }
    }

    @Override
    public void sendNow() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    @Override
    public void flushAndSendNow() {
        sendNow();
    }

    /** On the worker thread: one batch of all stored events. */
    private void send() {
        // With the switch off or the switcher project online, nothing is sent and events stay
        // stored.
        if (!WlbConfigure.isCommitSwitchEnable()
                || EnvSwitcher.isOnline(EnvSwitcher.getProjectEnv(WlbStatistic.SWITCH_PROJECT_NAME))) {
            return;
        }
        List<String> events;
        synchronized (this) {
            // A snapshot: the request runs outside the lock, so addEvent is not blocked by the
            // network.
            events = store().getStrList(KEY_EVENTS);
        }
        if (events.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (String event : events) {
                array.put(new JSONObject(event));
            }
            JSONObject body = new JSONObject().put("header", getHeaderInfo()).put("events", array);
            Request request = new Request.Builder().url(SEND_URL)
                    .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
                    .build();
            try (Response response = http.newCall(request).execute()) {
                // A non-success or unparsable answer keeps every event for the next send.
                SendDataResponse result = new Gson().fromJson(response.body().string(), SendDataResponse.class);
                if (result != null && result.isSuccess()) {
                    synchronized (this) {
                        List<String> now = store().getStrList(KEY_EVENTS);
                        // Events are only appended, so the first events.size() entries are the
                        // ones sent. For example, 5 sent and 2 added meanwhile leaves 7 stored;
                        // the first 5 are removed and 2 stay.
                        now.subList(0, Math.min(events.size(), now.size())).clear();
                        store().putStrList(KEY_EVENTS, now);
                    }
                    // The server's active config is saved only after a batch succeeds.
                    ActiveStrategy.saveActiveConfigOfServer(context, result);
                }
            }
        } catch (Exception e) {
            // A failure before the trim leaves the store unchanged.
            WlbLogger.t(TAG).e(e, "send");
        }
    }

    /**
     * A version name that was set wins; otherwise the package's; otherwise defValue.
     */
    @Override
    public String getVersionName(String defValue) {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public String getChannel(String defValue) {
        // A channel that was set wins over the project's main channel.
        return !TextUtils.isEmpty(channel) ? channel : WlbProjectInfoUtils.getMainChannel(context, defValue);
    }

    @Deprecated
    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public WlbPropEvent newPropEvent(String eventId) {
        return new WlbPropEvent(this, eventId);
    }

    @Override
    public WlbNetMonitor newNetMonitor() {
        return new WlbNetMonitor();
    }

    @Override
    public void requestLocation(Context context) {
        WlbLocationUtils.requestLocationOnce(context);
    }

    @Override
    public synchronized void onPageStart(String pageId) {
        // A second start for the same page overwrites the first.
        pageStarts.put(pageId, System.currentTimeMillis());
    }

    @Override
    public void onPageEnd(String pageId) {
        Long start;
        synchronized (this) {
            start = pageStarts.remove(pageId);
        }
        // An end without a start, or a second end, adds no event.
        if (start == null) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            // Duration in milliseconds: a start at 1000 and an end at 4500 give 3500.
            addEvent(new EventJsonData(EventFactory.TYPE_PAGE, new JSONObject().put("pageId", pageId)
                    .put("timeMills", start).put("duration", now - start)
                    .put("version", getVersionName("unknown")).put("channel", getChannel(""))));
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "onPageEnd");
        }
    }

    @Override
    public void onEvent(String eventId) {
        newPropEvent(eventId).send();
    }

    @Override
    public void onSdkLaunch() {
        sendNow();
    }

    @Override
    public void onSelfDefinedEvent(JSONObject selfDefinedEvent) {
        if (selfDefinedEvent != null) {
            addEvent(new EventJsonData(EventFactory.TYPE_SELF_DEFINED, selfDefinedEvent));
        }
    }

    @Override
    public void onClickPosEvent(String pageName, View view, float x, float y) {
        float[] pos = WlbInfoUtils.getClickRelativePos(view, x, y);
        // Sent as a prop event whose id is the page name, with the click position relative to the
        // view.
        newPropEvent(pageName).pageName(pageName)
                .clickRelativeCoordinate(String.valueOf(pos[0]), String.valueOf(pos[1])).send();
    }

    @Override
    public void reportError(String key, String value) {
        // An empty key or value, including a null Throwable, sends nothing.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            addEvent(new EventJsonData(EventFactory.TYPE_ERROR, new JSONObject().put("key", key).put("value", value)
                    .put("timeMills", System.currentTimeMillis()).put("version", getVersionName("unknown"))));
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "reportError");
        }
    }

    @Override
    public void reportError(String key, Throwable value) {
        reportError(key, value == null ? null : WlbUtilities.getStackTraceString(value));
    }

    @Override
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    @Override
    public void setPassId(String passId) {
        WlbProjectInfoUtils.setPassId(context, passId);
    }

    @Override
    public void setPhone(String phone) {
        WlbProjectInfoUtils.setPhone(context, phone);
    }

    @Override
    public void setHeaderExtend(String headerExtend) {
        this.headerExtend = headerExtend;
    }

    @Override
    public void setLocation(double longitude, double latitude) {
        WlbLocationUtils.setLocation(latitude, longitude);
    }

    @Override
    public JSONObject getHeaderInfo() {
        // putOpt skips null values, so a missing OAID or headerExtend leaves its key out. A
        // failure part way returns the keys put so far.
        JSONObject header = new JSONObject();
        try {
            header.putOpt("appKey", WlbProjectInfoUtils.getAppKey(context, ""));
            header.putOpt("project", WlbProjectInfoUtils.getProjectName(context, ""));
            header.putOpt("channel", getChannel(""));
            header.putOpt("version", getVersionName("unknown"));
            // 0 until setVersionCode is called.
            header.putOpt("versionCode", versionCode);
            header.putOpt("uid", WlbIdentifier.getUID(context, ""));
            header.putOpt("uuid", WlbIdentifier.getUUID(context, ""));
            header.putOpt("oaid", WlbOAIDUtils.getOaid());
            header.putOpt("androidId", WlbDeviceUtils.getAndroidIDUseCache(context, ""));
            header.putOpt("passId", WlbProjectInfoUtils.getPassId(context, ""));
            header.putOpt("tourist", tourist);
            header.putOpt("brand", Build.BRAND);
            header.putOpt("model", Build.MODEL);
            header.putOpt("osVersion", Build.VERSION.RELEASE);
            header.putOpt("resolution", WlbDeviceUtils.getResolution(context));
            header.putOpt("network", WlbNetworkUtils.getNetworkTypeDes(context));
            header.putOpt("headerExtend", headerExtend);
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "getHeaderInfo");
        }
        return header;
    }

    @Override
    public JSONObject getHeaderInfoWithoutHlguard() {
        return getHeaderInfo();
    }

    @Override
    public JSONObject getCommonMsg() {
        JSONObject msg = getHeaderInfo();
        try {
            // Each call builds a fresh header, so the timestamp is never shared between messages.
            msg.put("timeMills", System.currentTimeMillis());
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "getCommonMsg");
        }
        return msg;
    }

    @Override
    public JSONObject getCommonMsgWithoutHlguard() {
        return getCommonMsg();
    }
}
