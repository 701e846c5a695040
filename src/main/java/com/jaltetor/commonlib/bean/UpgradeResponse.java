package com.jaltetor.commonlib.bean;

/**
 * The upgrade information handed to the host app (IUpgradeCallback.onResponseUpgrade,
 * ICheckUpdateCallback.onResponse).
 */
public class UpgradeResponse {
    /**
     * All fields are final and unchecked, so any of the strings may be null.
     */
    public final boolean isForce;
    public final String packname;
    public final String updatelog;
    public final String version;
    public final String user_version;
    public final String downurl;
    /**
     * filesize is a string, so parse it before doing arithmetic.
     */
    public final String filesize;
    public final String channel;

    public UpgradeResponse(boolean isForce, String packname, String updatelog, String version, String user_version,
                           String downurl, String filesize, String channel) {
        this.isForce = isForce;
        this.packname = packname;
        this.updatelog = updatelog;
        this.version = version;
        this.user_version = user_version;
        this.downurl = downurl;
        this.filesize = filesize;
        this.channel = channel;
    }
}
