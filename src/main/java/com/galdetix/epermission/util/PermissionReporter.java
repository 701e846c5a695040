/*
 * Sends fixed diagnostic event names, each decorated with the device brand, model and SDK level,
 * to the client from WlbStatistic.getAppClient. Unlike LogHelper, nothing here checks an enabled
 * flag, so every call with a context and a non-empty name reaches the client if one is returned.
 */
package com.galdetix.epermission.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

public class PermissionReporter {
    /**
     * These are read from Build once, when the class loads; they are public and non-final, so a
     * change made by other code alters every later event.
     */
    public static int SDK_VERSION = Build.VERSION.SDK_INT;
    public static String MODEL = Build.MODEL;
    public static String BRAND = Build.BRAND;
    public static String MANUFACTURER = Build.MANUFACTURER;

    public static void report(Context context,String info){
        if(context == null || TextUtils.isEmpty(info)){
            return;
        }

        IWlbClient client = WlbStatistic.getAppClient(context);
        if(client != null){
            // Brand and model are joined with no separator: brand Acme, model X1, info
            // romcheckfailed and SDK 30 give AcmeX1_romcheckfailed_30.
            client.onEvent(BRAND + MODEL + "_" + info + "_" + SDK_VERSION);
        }
    }

    public static void reportDestroyOverTime(Context context){
        report(context,"destroyovertime");
    }

    public static void reportActivityBackDestroy(Context context){
        report(context,"activitybackdestroy");
    }

    public static void reportActivityNotStop(Context context){
        report(context,"activitynotstop");
    }

    public static void reportCheckPermissionOp(Context context){
        report(context,"checkpermissionop");
    }

    public static void reportCheckPermissionResult(Context context){
        report(context,"checkpermissionresult");
    }

    public static void reportCanDrawOverlaysFailed(Context context){
        report(context,"candrawoverlaysfailed");
    }

    public static void reportStartPermissionSettingFailed(Context context){
        report(context,"startpermissionsettingfailed");
    }

    public static void reportStartFloatSettingFailed(Context context){
        report(context,"startfloatsettingfailed");
    }

    public static void reportRomCheckFailed(Context context){
        report(context,"romcheckfailed");
    }

    public static void reportStartPermissionFailed(Context context){
        report(context,"startpermissionfailed");
    }

    public static void reportOnPermissionResumeTwice(Context context){
        report(context,"onpermissionresumetwice");
    }

    public static void reportStrictCheckFailed(Context context,String permission){
        // The full permission string is appended, prefix included; a null permission becomes the
        // text null, which still passes the empty test.
        report(context,"strickcheckfailed_" + permission);
    }

    public static void reportStartPermissionActivity(Context context){
        report(context,"startpermissionactivity");
    }
}
