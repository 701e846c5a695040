/*
 * Builds event names prefixed epermission_ for the start, failure and success of the runtime,
 * window, notification and notification-listener checks and requests, and hands each one to
 * sendEvent. sendEvent drops everything unless the shared static enabled flag is set. Otherwise it
 * writes the name through Logger.warning and passes it to onEvent of the client from
 * WlbStatistic.getAppClient. The runtime variants append the permission with its first
 * android.permission. prefix removed, and their list overloads emit one event per element in list
 * order.
 */
package com.galdetix.epermission.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

import java.util.List;

public class LogHelper {
    /**
     * Off by default, and every method here has no effect while it is false. It is separate from
     * Logger.enabled, which must also be set for the warning line to print.
     */
    public static boolean enabled = false;

    public static void sendEvent(Context context, String log){
        // A null context, or a null or empty log string, is dropped silently, and so is a null
        // client.
        if(!enabled || context == null || TextUtils.isEmpty(log)){
            return;
        }
        // The warning is written before the client lookup, so it prints, when Logger.enabled
        // allows, even if no client is returned.
        Logger.warning(log);
        IWlbClient client = WlbStatistic.getAppClient(context);
        if(client != null){
            client.onEvent(log);
        }
    }

    /**
     * For android.permission.CAMERA this sends epermission_checkRuntimeStart_CAMERA; a name
     * without that prefix is appended unchanged.
     */
    public static void checkRuntimeStart(Context context,String permission){
        if(enabled){
            try {
                // A null permission makes replaceFirst throw NullPointerException, which this
                // catch absorbs, so no event is sent and the caller is unaffected.
                sendEvent(context,"epermission_checkRuntimeStart_" + permission.replaceFirst("android.permission.",""));
            } catch (Exception e) {
                
            }
        }
    }

    public static void checkRuntimeFailed(Context context,String permission){
        if(enabled){
            try {
                sendEvent(context,"epermission_checkRuntimeFailed_" + permission.replaceFirst("android.permission.",""));
            } catch (Exception e) {
            
            }
        }
    }

    public static void checkRuntimeFailed(Context context,List<String> permissions){
        // A null list is ignored; null elements are skipped through the catch in the
        // single-permission overload.
        if(!enabled || permissions == null){
            return;
        }
        for(String permission : permissions){
            checkRuntimeFailed(context,permission);
        }
    }

    public static void checkRuntimeSuccess(Context context,String permission){
        if(enabled){
            try {
                sendEvent(context,"epermission_checkRuntimeSuccess_" + permission.replaceFirst("android.permission.",""));
            } catch (Exception e) {
            
            }
        }
    }

    /**
     * Each listed permission becomes its own success event, in list order, and an empty list sends
     * nothing.
     */
    public static void checkRuntimeSuccess(Context context,List<String> permissions){
        if(!enabled || permissions == null){
            return;
        }
        for(String permission : permissions){
            checkRuntimeSuccess(context,permission);
        }
    }

    public static void requestRuntimeStart(Context context,String permission){
        if(enabled){
            try {
                sendEvent(context,"epermission_requestRuntimeStart_" + permission.replaceFirst("android.permission.",""));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unlike the check overloads, this loop has no null test, so the list must be non-null while
     * logging is enabled.
     */
    public static void requestRuntimeStart(Context context,List<String> permissions){
        if(enabled){
            for(String permission : permissions){
                requestRuntimeStart(context,permission);
            }
        }
    }

    public static void requestRuntimeFailed(Context context,String permission){
        if(enabled){
            try {
                sendEvent(context,"epermission_requestRuntimeFailed_" + permission.replaceFirst("android.permission.",""));
            } catch (Exception e) {

            }
        }
    }

    public static void requestRuntimeFailed(Context context,List<String> permissions){
        if(enabled){
            for(String permission : permissions){
                requestRuntimeFailed(context,permission);
            }
        }
    }

    public static void requestRuntimeSuccess(Context context,String permission){
        if(enabled){
            try {
                sendEvent(context,"epermission_requestRuntimeSuccess_" + permission.replaceFirst("android.permission.",""));
            } catch (Exception e) {

            }
        }
    }

    /**
     * The same rule as the other request overloads applies: while logging is enabled, a null list
     * throws NullPointerException here.
     */
    public static void requestRuntimeSuccess(Context context,List<String> permissions){
        if(enabled){
            for(String permission : permissions){
                requestRuntimeSuccess(context,permission);
            }
        }
    }

    /**
     * The window, notification and notification-listener events carry no permission suffix and
     * rely on sendEvent alone for the enabled test.
     */
    public static void checkWindowStart(Context context){
        sendEvent(context,"epermission_checkWindowStart");
    }

    public static void checkWindowFailed(Context context){
        sendEvent(context,"epermission_checkWindowFailed");
    }

    public static void checkWindowSuccess(Context context){
        sendEvent(context,"epermission_checkWindowSuccess");
    }

    public static void requestWindowStart(Context context){
        sendEvent(context,"epermission_requestWindowStart");
    }

    public static void requestWindowFailed(Context context){
        sendEvent(context,"epermission_requestWindowFailed");
    }

    public static void requestWindowSuccess(Context context){
        sendEvent(context,"epermission_requestWindowSuccess");
    }

    public static void checkNotificationStart(Context context){
        sendEvent(context,"epermission_checkNotificationStart");
    }

    public static void checkNotificationFailed(Context context){
        sendEvent(context,"epermission_checkNotificationFailed");
    }

    public static void checkNotificationSuccess(Context context){
        sendEvent(context,"epermission_checkNotificationSuccess");
    }

    public static void requestNotificationStart(Context context){
        sendEvent(context,"epermission_requestNotificationStart");
    }

    public static void requestNotificationFailed(Context context){
        sendEvent(context,"epermission_requestNotificationFailed");
    }

    public static void requestNotificationSuccess(Context context){
        sendEvent(context,"epermission_requestNotificationSuccess");
    }

    public static void checkNotificationListenerStart(Context context){
        sendEvent(context,"epermission_checkNotificationListenerStart");
    }

    public static void checkNotificationListenerFailed(Context context){
        sendEvent(context,"epermission_checkNotificationListenerFailed");
    }

    public static void checkNotificationListenerSuccess(Context context){
        sendEvent(context,"epermission_checkNotificationListenerSuccess");
    }

    public static void requestNotificationListenerStart(Context context){
        sendEvent(context,"epermission_requestNotificationListenerStart");
    }

    public static void requestNotificationListenerFailed(Context context){
        sendEvent(context,"epermission_requestNotificationListenerFailed");
    }

    public static void requestNotificationListenerSuccess(Context context){
        sendEvent(context,"epermission_requestNotificationListenerSuccess");
    }
}
