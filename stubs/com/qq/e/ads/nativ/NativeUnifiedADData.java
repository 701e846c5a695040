// Stand-in for the GDT (Tencent) SDK's NativeUnifiedADData: a placeholder ad (its picture and icon a
// small grey image in a data url). bindAdToView makes the click views report a click and the
// container report an exposure once it has been attached.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedADData {
    private static final String PICTURE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAEklEQVR42mM4QyJgGNUwKDQAAJYxWFBVIPB6AAAAAElFTkSuQmCC";
    private final String posId;
    private NativeADEventListener listener;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public String getTitle() { return "Ad " + posId; }
    public String getDesc() { return "Ad " + posId; }
    public String getImgUrl() { return PICTURE; }
    public String getIconUrl() { return PICTURE; }
    public List<String> getImgList() { return Collections.emptyList(); }
    public int getAdPatternType() { return 1; }
    public boolean isAppAd() { return false; }
    public int getAppStatus() { return 0; }
    public int getECPM() { return 0; }
    public String getECPMLevel() { return null; }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        for (View v : clickViews) {
            v.setOnClickListener(view -> { if (listener != null) listener.onADClicked(); });
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(() -> { if (listener != null) listener.onADExposed(); });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) { this.listener = listener; }
    public void bindMediaView(MediaView view, VideoOption option, Object listener) { }
    public void resume() { }
    public void resumeVideo() { }
    public void pauseVideo() { }
    public void destroy() { }
}
