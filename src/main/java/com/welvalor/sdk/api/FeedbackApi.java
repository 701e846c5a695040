/*
 * Wraps a remote feedback service behind static calls that list feedback, upload an image, submit
 * feedback, fetch problem types and rate a problem answer. Each call first checks the shared
 * FeedbackConfig singleton, then builds a small JSON object of device and user fields and passes
 * its text to Encryptor.encrypt with the configured key. The result goes out as the "post" field
 * of an OkGo POST beside plain appid, platform and sdk_version fields. The reply body or the error
 * is handed to the caller's FeedbackCallback together with the caller's own requestId.
 */
package com.welvalor.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.util.Encryptor;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * Holds no state of its own; every call reads the FeedbackConfig singleton at call time, so the
 * config must be set up and valid before any request is made.
 */
public class FeedbackApi {

    /**
     * Endpoint addresses, one per operation; the three list endpoints share one request builder
     * and differ only in this URL.
     */
    private static final String FEEDBACK_LIST_MY = "http://feedback.service.example/feedback/list/my";
    private static final String FEEDBACK_LIST_PROBLEM = "http://feedback.service.example/FeedbackProblem/List";
    private static final String FEEDBACK_LIST = "http://feedback.service.example/feedback/list";
    private static final String FEEDBACK_ADD = "http://feedback.service.example/feedback/add";
    private static final String FEEDBACK_ADD_PROBLEM = "http://feedback.service.example/FeedbackProblem/addFeedback";
    private static final String UPLOAD_IMG = "http://feedback.service.example/feedback/uploadImage";
    private static final String GET_PROBLEM_TYPE_LIST = "http://feedback.service.example/FeedbackProblem/GetProblemTypeList";
    private static final String OPERATE_RECORD = "http://feedback.service.example/FeedbackProblem/UpdateStatus";

    /**
     * Bundle keys that buildFeedbackBundle writes and addFeedback and addProblemFeedback read
     * back, so the key strings must stay the same on both sides.
     */
    public static final String FEEDBACK_CONTENT = "feedback_content";
    public static final String FEEDBACK_MEMO = "feedback_memo";
    public static final String FEEDBACK_CONTACT = "feedback_contact";
    public static final String FEEDBACK_IMAGE_ID = "feedback_imageid";
    public static final String FEEDBACK_FROM = "feedback_from";

    public interface Payload<T> {

    }

    /**
     * Shared by the three list calls: startIndex and request become "startindex" and "reqnum" as
     * decimal strings, for example 20 and 10 give "20" and "10". Failures before sending are
     * reported through callback.onError, never thrown.
     */
    private static void requestFeedbackList(Context context, int startIndex, int request, final long requestId, final FeedbackCallback callback, String url) {
        FeedbackConfig config = FeedbackConfig.getInstance();
        // Reports an invalid config or empty URL at once through the callback and returns without
        // sending anything.
        if (!config.isValid() || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(requestId, new RuntimeException("request feedback list error"));
            }
            return;
        }
        // If building or encrypting the JSON throws, the trace is printed and toJson stays null,
        // so the request still goes out with only appid, platform and sdk_version.
        String toJson = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reqnum", String.valueOf(request));
            jsonObject.put("startindex", String.valueOf(startIndex));
            jsonObject.put("mobileid", DeviceInfo.getMobileId(context));
            // passid is added only when the config holds one; otherwise the key is left out of the
            // JSON entirely rather than sent as empty.
            if (config.getPassId() != null) {
                jsonObject.put("passid", config.getPassId());
            }
            toJson = Encryptor.encrypt(jsonObject.toString(), config.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest postRequest = OkGo.post(url);
        postRequest
            .params("appid", config.getAppId(), true)
            .params("platform", DeviceInfo.getPlatform(), true)
            .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(toJson)) {
            postRequest.params("post", toJson, true);
        }
        // Both outcomes are forwarded with the same requestId, so a caller running several
        // requests can match each reply to its request.
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                // A null response counts as an error, with a null Throwable, so the callback
                // should allow a null cause.
                if (response != null) {
                    if (callback != null) {
                        callback.onSuccess(requestId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(requestId, (Throwable) null);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                if (callback != null) {
                    // Any Throwable carried by the OkGo response is passed on; when the response
                    // itself is null, the cause is null.
                    callback.onError(requestId, response != null ? response.getException() : null);
                }
            }
        });
    }

    /**
     * 获取我的反馈列表
     */
    public static void listMyFeedback(Context context, int startIndex, int request, long requestId, FeedbackCallback callback) {
        // Lists the feedback tied to this device and, when set, to the configured passid.
        requestFeedbackList(context, startIndex, request, requestId, callback, FEEDBACK_LIST_MY);
    }

    /**
     * 获取问题建议列表
     */
    public static void listProblemFeedback(Context context, int startIndex, int request, long requestId, FeedbackCallback callback) {
        // Same paging fields as the other list calls, sent to the problem-feedback list endpoint.
        requestFeedbackList(context, startIndex, request, requestId, callback, FEEDBACK_LIST_PROBLEM);
    }

    /**
     * 获取反馈列表
     */
    public static void listFeedback(Context context, int startIndex, int request, long requestId, FeedbackCallback callback) {
        // Same paging fields as listMyFeedback, sent to the general feedback list endpoint.
        requestFeedbackList(context, startIndex, request, requestId, callback, FEEDBACK_LIST);
    }

    /**
     * 上传图片
     * @param imagePath 图片路径
     * @param isFromProblem 是否是问题反馈
     * @param requestId 请求 Id
     * @param callback 回调
     */
    public static void uploadImage(Context context, String imagePath, boolean isFromProblem, final long requestId,
                                   final FeedbackCallback callback) {
        // Sends the image as a multipart file with the usual plain fields and an encrypted "post"
        // field; unlike the other calls, there is no check on imagePath before the File is built.
        FeedbackConfig config = FeedbackConfig.getInstance();
        if (!config.isValid()) {
            if (callback != null) {
                callback.onError(requestId, new RuntimeException("FeedbackConfig is invalid! Please check!"));
            }
            return;
        }

        String toJson = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileid", DeviceInfo.getMobileId(context));
            // The flag is sent as the number 1 or 0, not as a JSON boolean.
            jsonObject.put("isFromProblem", isFromProblem ? 1 : 0);
            toJson = Encryptor.encrypt(jsonObject.toString(), config.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest postRequest = OkGo.post(UPLOAD_IMG);
        postRequest.params("appid", config.getAppId(), true)
            .params("platform", DeviceInfo.getPlatform(), true)
            .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        // Attaches the file at imagePath as the part named "big".
        postRequest.params("big", new File(imagePath));
        if (!TextUtils.isEmpty(toJson)) {
            postRequest.params("post", toJson, true);
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onSuccess(requestId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(requestId, (Throwable) null);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                if (callback != null) {
                    callback.onError(requestId, response != null ? response.getException() : null);
                }
            }
        });
    }

    /**
     * 构建反馈参数
     *
     * @param content 内容
     * @param contact 联系方式
     * @param memo 反馈描述
     * @param imageId 图片Id
     * @param from 来源
     */
    public static Bundle buildFeedbackBundle(String content, String contact, String memo, String imageId, String from) {
        // Stores only non-empty arguments, so a null or "" value leaves its key absent; for
        // example, ("slow", "", null, "12", "home") stores content, image id and from but no
        // contact or memo.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(content)) {
            bundle.putString(FEEDBACK_CONTENT, content);
        }
        if (!TextUtils.isEmpty(contact)) {
            bundle.putString(FEEDBACK_CONTACT, contact);
        }
        if (!TextUtils.isEmpty(memo)) {
            bundle.putString(FEEDBACK_MEMO, memo);
        }
        if (!TextUtils.isEmpty(imageId)) {
            bundle.putString(FEEDBACK_IMAGE_ID, imageId);
        }
        if (!TextUtils.isEmpty(from)) {
            bundle.putString(FEEDBACK_FROM, from);
        }
        return bundle;
    }


    /**
     * 提交反馈
     * @param requestId     请求发起者Id
     * @param bundle        内容
     * @param callback      回调
     */
    public static void addFeedback(Context context, long requestId, Bundle bundle, FeedbackCallback callback) {
        // A null bundle is reported as "params error" through the callback; a bundle with missing
        // keys is accepted, because getString then returns null and submitFeedback sends "".
        if (bundle == null) {
            if (callback != null) {
                callback.onError(requestId, new RuntimeException("params error"));
            }
            return;
        }
        // Passes -1 as the problem type so submitFeedback leaves problem_type_id out of the
        // request.
        submitFeedback(context, requestId, bundle.getString(FEEDBACK_CONTENT), bundle.getString(FEEDBACK_CONTACT), -1,
            bundle.getString(FEEDBACK_MEMO), bundle.getString(FEEDBACK_IMAGE_ID), bundle.getString(FEEDBACK_FROM), callback, FEEDBACK_ADD);
    }

    /**
     * 提交问题建议反馈
     * @param requestId     请求发起者Id
     * @param problemTypeId 问题类别Id
     * @param bundle        内容
     * @param callback      回调
     */
    public static void addProblemFeedback(Context context, long requestId, int problemTypeId, Bundle bundle, FeedbackCallback callback) {
        // Same bundle handling as addFeedback, but with the caller's problem type and the problem
        // endpoint.
        if (bundle == null) {
            if (callback != null) {
                callback.onError(requestId, new RuntimeException("params error"));
            }
            return;
        }
        // A problemTypeId of -1 here would also drop problem_type_id, because -1 is the marker
        // submitFeedback checks for.
        submitFeedback(context, requestId, bundle.getString(FEEDBACK_CONTENT), bundle.getString(FEEDBACK_CONTACT), problemTypeId,
            bundle.getString(FEEDBACK_MEMO), bundle.getString(FEEDBACK_IMAGE_ID), bundle.getString(FEEDBACK_FROM), callback, FEEDBACK_ADD_PROBLEM);
    }

    /**
     * Builds the full feedback record: the caller's text fields plus device details from
     * DeviceInfo and install and channel data from FeedbackConfig. The record is encrypted and
     * posted to the given URL.
     */
    private static void submitFeedback(Context context, final long requestId, String feedback, String contact, int problemTypeId, String memo, String imgIds, String from, final FeedbackCallback callback,
                                       String url) {
        FeedbackConfig config = FeedbackConfig.getInstance();
        if (!config.isValid() || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(requestId, new RuntimeException("error"));
            }
            return;
        }
        String post = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileid", DeviceInfo.getMobileId(context));
            // Null text fields become "" so the key is always present; with the bundle above,
            // contact and memo are sent as "".
            jsonObject.put("feedback", feedback == null ? "" : feedback);
            jsonObject.put("ver", DeviceInfo.getAppVersion(context));
            jsonObject.put("brand", DeviceInfo.getBrand());
            jsonObject.put("model", DeviceInfo.getModel());
            jsonObject.put("operator", DeviceInfo.getOperator(context));
            jsonObject.put("network", DeviceInfo.getNetwork(context));
            jsonObject.put("network_type", DeviceInfo.getNetworkType(context));
            jsonObject.put("sys", DeviceInfo.getSystem());
            jsonObject.put("contact", contact == null ? "" : contact);
            jsonObject.put("memo", memo == null ? "" : memo);
            jsonObject.put("gps", DeviceInfo.getGps(context));
            jsonObject.put("gps_area", DeviceInfo.getGpsArea(context));
            jsonObject.put("img_ids", imgIds == null ? "" : imgIds);
            jsonObject.put("from", from == null ? "" : from);
            // passid is optional and is sent only when the config has one.
            if(config.getPassId() != null){
                jsonObject.put("passid", config.getPassId());
            }
            // -1 means "no problem type"; any other value, including 0, is sent as a number.
            if(problemTypeId != -1) {
                jsonObject.put("problem_type_id", problemTypeId);
            }
            // A null channel or deviceId from the config is sent as "" rather than left out.
            jsonObject.put("channel", config.getChannel() == null ? "" : config.getChannel());
            jsonObject.put("deviceId", config.getDeviceId() == null ? "" : config.getDeviceId());
            // 增加包参数
            jsonObject.put("thisVersionFirstStartTime", config.getThisVersionFirstStartTime());
            jsonObject.put("firstInstallTime", config.getFirstInstallTime());
            jsonObject.put("lastUpdateTime", config.getLastUpdateTime());

            // On any exception above, post stays null and the record is not sent, but the request
            // still goes out with just the plain fields.
            post = Encryptor.encrypt(jsonObject.toString(), config.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest postRequest = OkGo.post(url);
        postRequest
            .params("appid", config.getAppId(), true)
            .params("platform", DeviceInfo.getPlatform(), true)
            .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(post)) {
            postRequest.params("post", post, true);
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onSuccess(requestId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(requestId, (Throwable) null);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                if (callback != null) {
                    callback.onError(requestId, response != null ? response.getException() : null);
                }
            }
        });
    }

    /**
     * 获取问题类别列表
     */
    public static void getProblemTypeList(Context context, final long requestId, final FeedbackCallback callback) {
        // Sends only the mobile id, encrypted, and hands the raw reply body to the callback;
        // parsing the type list is left to the caller.
        FeedbackConfig config = FeedbackConfig.getInstance();
        if (!config.isValid()) {
            if (callback != null) {
                callback.onError(requestId, new RuntimeException("FeedbackConfig is invalid! Please check!"));
            }
            return;
        }
        // As in the other calls, a failure here leaves toJson null and the request is sent without
        // the "post" field.
        String toJson = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileid", DeviceInfo.getMobileId(context));
            toJson = Encryptor.encrypt(jsonObject.toString(), config.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest postRequest = OkGo.post(GET_PROBLEM_TYPE_LIST);
        postRequest.params("appid", config.getAppId(), true)
            .params("platform", DeviceInfo.getPlatform(), true)
            .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(toJson)) {
            postRequest.params("post", toJson, true);
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onSuccess(requestId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(requestId, (Throwable) null);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                if (callback != null) {
                    callback.onError(requestId, response != null ? response.getException() : null);
                }
            }
        });
    }

    /**
     * 更新问题反馈状态 接口
     * @param requestId     请求发起者Id
     * @param id            问题反馈Id
     * @param isHelp        是否有用
     * @param callback      回调
     */
    public static void updateProblemStatus(Context context, final long requestId, final String id, final int isHelp,
                                           final FeedbackCallback callback) {
        // Records whether a problem answer helped; id is sent as given, even when null.
        FeedbackConfig config = FeedbackConfig.getInstance();
        if (!config.isValid()) {
            if (callback != null) {
                callback.onError(requestId, new RuntimeException("FeedbackConfig is invalid! Please check!"));
            }
            return;
        }
        String toJson = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileid", DeviceInfo.getMobileId(context));
            jsonObject.put("id", id);
            // isHelp is sent as a decimal string, for example 1 becomes "1"; the code places no
            // limit on which ints are allowed.
            jsonObject.put("isHelp", String.valueOf(isHelp));
            toJson = Encryptor.encrypt(jsonObject.toString(), config.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest postRequest = OkGo.post(OPERATE_RECORD);
        postRequest.params("appid", config.getAppId(), true)
            .params("platform", DeviceInfo.getPlatform(), true)
            .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(toJson)) {
            postRequest.params("post", toJson, true);
        }
        // The reply body is passed back unparsed, so the caller decides whether the status update
        // succeeded.
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onSuccess(requestId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(requestId, (Throwable) null);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                if (callback != null) {
                    callback.onError(requestId, response != null ? response.getException() : null);
                }
            }
        });
    }


}
