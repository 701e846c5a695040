package com.jaltetor.upgradecore.bean;

/**
 * The upgrade server's answer: code (200, 201 or 202 when data carries an update), message and
 * the update data.
 */
public class CommonResponse {
    /**
     * There are no setters, so an instance gets its values only when the server answer is parsed
     * into it.
     */
    private int code;
    private String msg;
    private UnityUpdateResponse data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UnityUpdateResponse getData() {
        return data;
    }
}
