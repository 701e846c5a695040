// Stand-in for the MSA OAID SDK (msa_mdid, not served by Maven Central): called members only.
// It answers "device not supported" (1008612) and never calls the listener: no OAID here.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        return 1008612;
    }
}
