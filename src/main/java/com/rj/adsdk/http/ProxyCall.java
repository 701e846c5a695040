/*
 * Callback-only variant of the request flow that builds the OkHttp request itself. enqueue
 * restores the request's field map from mergedHeaders and checks the network. It then lets
 * prepareParams rewrite that map, possibly into encrypted data, and encodes it as a form, JSON or
 * multipart POST body, or as GET query pairs. Request headers are filtered and applied. The call
 * is enqueued on the HttpClient's OkHttp client with a ResponseCallback holding a CallState, which
 * keeps the encrypt flag and callback for the reply.
 */
package com.rj.adsdk.http;

import com.rj.app.AppContext;
import app.http.Call2;
import app.http.CallState;
import app.http.Callback2;
import app.http.Defaults;
import app.http.Marker;
import app.http.ServiceRequest;
import app.net.client.HttpClient;
import app.net.client.ResponseCallback;
import app.ads.util.JsonUtils;
import app.util.AdUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.rj.adsdk.http.security.SecJob;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ProxyCall<T> implements Call2<T> {
    /**
     * Scratch map cleared and refilled on each enqueue. prepareParams copies its result into
     * request.headers.
     */
    public Map<String,String> params = new ArrayMap<>();
    public ServiceRequest request;
    /**
     * Cast to HttpClient in enqueue, so the default factory must return one, or a
     * ClassCastException follows.
     */
    public Marker client = Defaults.getDefaultFactory();

    @Override
    public void enqueue(@NonNull Callback2<T> callback) {
        if(callback==null){
            return;
        }

        ServiceRequest request = this.request;
        // Restoring from mergedHeaders before preparing stops an earlier rewrite, such as
        // encryption, from being applied again on a repeated enqueue.
        request.headers.clear();
        request.headers.putAll(request.mergedHeaders);

        params.clear();

        // Any failure while looking up connectivity counts as offline.
        boolean hasNetwork = false;
        try {
            ConnectivityManager mConnectivity = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = mConnectivity.getActiveNetworkInfo();
            boolean isConnect;
            if (nInfo != null && nInfo.isConnected()) {
                isConnect = true;
            } else {
                isConnect = false;
            }
            hasNetwork = isConnect;
        }catch (Throwable e){

        }
        if(!hasNetwork){
            callback.onFailure(this, new IOException("do not have active network"));
            return;
        }

        boolean encrypt = prepareParams();

        // CallState carries this call, the encrypt flag and the callback to ResponseCallback for
        // handling the reply.
        CallState callState = new CallState(this, encrypt, callback);
        HttpClient httpClient = (HttpClient) this.client;
        Request.Builder builder = new Request.Builder();
        String url;
        // method 0 sends a POST. Any other value sends a GET with the fields as a query string.
        if (request.method == 0) {
            RequestBody body;
            // bodyType 0 sends the fields as a form, and 2 sends request.content as JSON, ignoring
            // the fields. Any other value builds a multipart body from the fields and files.
            if (request.bodyType == 0) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                Map<String, String> fields = request.headers;
                if (fields != null) {
                    for (Map.Entry<String, String> entry : fields.entrySet()) {
                        if (entry != null) {
                            formBuilder.add(entry.getKey(), entry.getValue());
                        }
                    }
                }
                body = formBuilder.build();
            } else if (request.bodyType == 2) {
                body = RequestBody.create(HttpClient.JSON_MEDIA_TYPE, request.content);
            } else {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                Map<String, String> fields = request.headers;
                if (fields != null) {
                    for (Map.Entry<String, String> entry : fields.entrySet()) {
                        if (entry != null) {
                            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                        }
                    }
                }
                Map<String, List<File>> files = request.files;
                if (files != null) {
                    for (Map.Entry<String, List<File>> entry : files.entrySet()) {
                        if (entry != null && entry.getValue() != null) {
                            for (File file : entry.getValue()) {
                                // Every file is sent under its own name with media type
                                // application/zip, whatever it contains.
                                multipartBuilder.addFormDataPart(entry.getKey(), file.getName(),
                                        RequestBody.create(MediaType.parse("application/zip"), file));
                            }
                        }
                    }
                }
                body = multipartBuilder.build();
            }
            builder.post(body);
            url = request.url;
        } else {
            builder.get();
            StringBuilder urlBuilder = new StringBuilder(request.url);
            // Adds '&' when the URL already has a query and '?' otherwise. Example: url a?x=1 with
            // fields {k=v} becomes a?x=1&k=v. With no fields, the URL ends in a bare '?' or '&'.
            if (request.url.lastIndexOf("?") < 0) {
                urlBuilder.append('?');
            } else {
                urlBuilder.append('&');
            }
            // Values are URL-encoded (a JSON value holds '{', '"', '&', '#'); the counter keeps a
            // trailing '&' off the last pair.
            int size = request.headers.size();
            int index = 0;
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                // Keys are appended without encoding.
                urlBuilder.append(entry.getKey());
                urlBuilder.append("=");
                urlBuilder.append(Uri.encode(entry.getValue()));
                if (++index != size) {
                    urlBuilder.append('&');
                }
            }
            url = urlBuilder.toString();
        }
        builder.url(url);
        Map<String, String> requestHeaders = request.requestHeaders;
        if (requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // only non-empty names and values made of printable ASCII are sent
                    boolean valid = !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value);
                    for (int i = 0; valid && i < key.length(); i++) {
                        char ch = key.charAt(i);
                        // Allowed range is 0x20 through 0x7e. A tab or any non-ASCII char in the
                        // name or value drops the whole header.
                        valid = ch > 0x1f && ch < 0x7f;
                    }
                    for (int i = 0; valid && i < value.length(); i++) {
                        char ch = value.charAt(i);
                        valid = ch > 0x1f && ch < 0x7f;
                    }
                    if (valid) {
                        // Replaces any header of the same name already on the builder.
                        builder.removeHeader(entry.getKey()).addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        Request httpRequest = builder.build();
        // The call runs asynchronously and the reply goes to ResponseCallback, so this method
        // returns at once.
        httpClient.client.newCall(httpRequest).enqueue(new ResponseCallback(httpClient, callState));
    }

    /**
     * Encoded requests and non-zero methods copy their fields unchanged and are never encrypted.
     * Other requests wrap the fields as extraParamJson with postController, postMethod and
     * commonParamJson, and are encrypted when maxAttempts is 1. The result replaces
     * request.headers, and the return value says whether encryption applied.
     */
    public boolean prepareParams() {
        boolean encrypt = false;
        try {
            if (request.encoded) {
                params.putAll(request.headers);
            } else if (request.method != 0) {
                params.putAll(request.headers);
            } else {
                String controller = request.baseUrl;
                if (!TextUtils.isEmpty(controller)) {
                    params.put("postController", controller);
                }
                String method = request.tag;
                if (!TextUtils.isEmpty(method)) {
                    params.put("postMethod", method);
                }
                // Always true here, since encoded requests take the first branch.
                if (!request.encoded) {
                    params.put("commonParamJson", AdUtils.getCommonParams());
                }
                params.put("extraParamJson", JsonUtils.toJson(request.headers));
                encrypt = request.maxAttempts == 1;
            }
        } catch (Throwable e) {
            return false;
        }
        if (encrypt) {
            try {
                String data = "";
                if (!params.isEmpty()) {
                    String extraParamJson = JsonUtils.toJson(params);
                    if(AppContext.context!=null && !TextUtils.isEmpty(extraParamJson)){
                        // If the context is null, the JSON is empty or encryption throws, data
                        // stays empty but the plain params are still cleared. The request then
                        // carries only data and version=1.
                        try {
                            data = new String(SecJob.encrypt(AppContext.context, extraParamJson.getBytes("UTF-8")), "UTF-8");
                        }catch (Throwable e){

                        }
                    }
                    params.clear();
                }
                params.put("data", data);
                params.put("version", "1");
            } catch (Throwable e) {
                return true;
            }
        }
        try {
            request.headers.clear();
            request.headers.putAll(params);
        } catch (Throwable e) {
        }
        return encrypt;
    }

    @Override
    public Call2<T> withRequest(@NonNull ServiceRequest request) {
        this.request = request;
        return this;
    }
}
