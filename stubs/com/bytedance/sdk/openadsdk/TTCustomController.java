// Stand-in for the Pangle (CSJ) SDK com.bytedance.sdk.openadsdk.TTCustomController: the privacy
// switches an app hands to the SDK.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }
}
