package com.rj.http.bean;

/**
 * The server's answer: a code (200 is success, see com.app.http.ApiClient.isSuccess) and its data.
 */
public class Response<T> {
    /**
     * Private with no setters, so only reflective parsing can fill them.
     */
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
