// Stand-in for the MSA OAID SDK (msa_mdid, not served by Maven Central): called members only.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
