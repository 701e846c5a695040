// Stand-in for the AMap location SDK (com.amap.api:location): the device's location service.
// startLocation reports REPORTED_LOCATION to the listener on the main thread (once; a fix is
// never repeated); a test may set REPORTED_LOCATION, e.g. to a failed fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** What the next startLocation reports: by default a fix in 广东省 广州市 番禺区. */
    public static AMapLocation REPORTED_LOCATION = new AMapLocation(0, "广东省", "广州市", "番禺区", 22.94, 113.38);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        final AMapLocation location = REPORTED_LOCATION;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    started = false;
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
