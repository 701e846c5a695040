// Stand-in for the Baidu Mobads SDK com.baidu.mobads.AppActivity (its landing-page activity): a plain Activity.
package com.baidu.mobads;

import android.app.Activity;

public class AppActivity extends Activity {
}
