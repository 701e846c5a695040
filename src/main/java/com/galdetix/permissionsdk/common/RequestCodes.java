/*
 * Request codes for permission requests and the settings page; the settings code is 20000 + 2 =
 * 20002.
 */
package com.galdetix.permissionsdk.common;

public class RequestCodes {
    public static final int REQUEST_CODE_PERMISSION = 20000;

    public static final int REQUEST_CODE_SETTING = REQUEST_CODE_PERMISSION + 2;
}
