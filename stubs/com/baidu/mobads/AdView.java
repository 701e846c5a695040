// Stand-in for the Baidu Mobads SDK com.baidu.mobads.AdView: only setAppSid, which keeps the app id.
package com.baidu.mobads;

import android.content.Context;

public class AdView {

    private static String appSid;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public static String getAppSid() {
        return appSid;
    }
}
