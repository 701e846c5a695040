package com.rj.adsdk.http.bean;

import java.util.List;

/**
 * The ad server's answer: a code (200 is success, see ServiceMethodCache.isSuccessful), a message
 * and the payload.
 */
public class Response<T> {

    /**
     * Defaults to 0 when the answer has no code, which is not success.
     */
    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
