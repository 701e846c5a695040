/*
 * Holds one update-check result as a Serializable bean: the full-package fields (download URL,
 * package and file name, size, md5, versions, update log), the diff_* fields for a second,
 * differential package with its own URL, md5, merge-check md5, size and network type, and
 * client-side flags such as manual check, Wi-Fi-only and tag-APK readiness. Each field is read and
 * written through a plain getter and setter that do no validation, so any value a setter receives,
 * null included, is kept as is. Several count-like values (filesize, need_update, notice_num) are
 * Strings. update_level defaults to -1, and the other numbers and booleans default to zero or
 * false.
 */
package com.jaltetor.upgradecore.bean;

import java.io.Serializable;

public class UnityUpdateResponse implements Serializable {
    /**
     * The explicit value stops Java serialization from deriving an id from the class shape;
     * changing it makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 123456L;

    /**
     * 更新方式 -- 区域更新
     */
    public static final String UPDATE_TYPE_AREA_UPDATE = "area-update";

    /*   基础信息*/
    private String appkey;
    private String channel;
    //downUrl -- 新包下载地址
    private String downurl;
    // packName -- 包名
    private String packname;
    //file name -- 下载之后包名
    private String filename;
    //file size -- 包大小
    private String filesize;
    // 包的md5 校验值
    private String md5;
    // version -- tage包的版本号
    private String version;
    // user_version -- 用户看到的版本号
    private String user_version;
    // updatelog -- 服务器返回的updatelog
    private String updatelog;
    // updatetype -- APK类型
    private String updatetype;
    // need_update -- 是否需要更新
    private String need_update;
    /**
     * update_level -- 强制更新等级
     */
    private int update_level = -1;
    /**
     * 提醒类型
     */
    private int notice_type;
    /**
     * 通知的次数（只要上报次数）
     */
    private String notice_num;
    //是否是手动
    private boolean isFromManualCheck;
    //差量更新 -- 下载地址
    private String diff_downurl;
    //差量更新 -- 差量包md5
    private String diff_file_md5;
    //差量更新 -- 合并检查用的md5
    private String diff_check_merge_md5;
    //差量更新 -- filename
    private String diff_filename;
    //差量更新 -- filesize
    private long diff_filesize;
    //差量更新 -- network_type
    private String diff_network_type;
    //差量更新 -- 业务方的阈值
    private float diff_g_ceil;
    //下载apk是否只在wifi下
    private boolean onlyWifi = false;

    /**
     * Defaults to 0 until setNext_time stores a value; the class itself never interprets it.
     */
    private long next_time;
    //自己定义的类型
    private String test_id;
    //tag包是否下载完成
    private boolean isTagApkReady = false;

    /**
     * Static accessor, so the serialization id can be read without an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Returns UPDATE_TYPE_AREA_UPDATE, the only update-type constant the class defines.
     */
    public static String getUpdateTypeAreaUpdate() {
        return UPDATE_TYPE_AREA_UPDATE;
    }

    @Override
    public String toString() {
        // Concatenates the fields into one line; null Strings print as 'null' inside the quotes,
        // and test_id is the one String printed without quotes.
        return "UnityUpdateResponse{" +
                "appkey='" + appkey + '\'' +
                ", channel='" + channel + '\'' +
                ", downurl='" + downurl + '\'' +
                ", packname='" + packname + '\'' +
                ", filename='" + filename + '\'' +
                ", filesize='" + filesize + '\'' +
                ", md5='" + md5 + '\'' +
                ", version='" + version + '\'' +
                ", user_version='" + user_version + '\'' +
                ", updatelog='" + updatelog + '\'' +
                ", updatetype='" + updatetype + '\'' +
                ", need_update='" + need_update + '\'' +
                ", update_level=" + update_level +
                ", notice_type=" + notice_type +
                ", notice_num='" + notice_num + '\'' +
                ", isFromManualCheck=" + isFromManualCheck +
                ", diff_downurl='" + diff_downurl + '\'' +
                ", diff_file_md5='" + diff_file_md5 + '\'' +
                ", diff_check_merge_md5='" + diff_check_merge_md5 + '\'' +
                ", diff_filename='" + diff_filename + '\'' +
                ", diff_filesize=" + diff_filesize +
                ", diff_network_type='" + diff_network_type + '\'' +
                ", diff_g_ceil=" + diff_g_ceil +
                ", next_time=" + next_time +
                ", isTagApkReady=" + isTagApkReady +
                ", test_id=" + test_id +
                '}';
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Returns the size as the String it was set with, whereas the diff size comes back as a long
     * from getDiff_filesize, so any arithmetic on this one needs parsing first.
     */
    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUser_version() {
        return user_version;
    }

    public void setUser_version(String user_version) {
        this.user_version = user_version;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }

    public String getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(String updatetype) {
        this.updatetype = updatetype;
    }

    /**
     * A String rather than a boolean, so callers have to compare its text; it is null until set.
     */
    public String getNeed_update() {
        return need_update;
    }

    public void setNeed_update(String need_update) {
        this.need_update = need_update;
    }

    /**
     * Returns -1 when setUpdate_level was never called, which keeps "unset" distinct from a real
     * level 0.
     */
    public int getUpdate_level() {
        return update_level;
    }

    public void setUpdate_level(int update_level) {
        this.update_level = update_level;
    }

    public int getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(final int notice_type) {
        this.notice_type = notice_type;
    }

    public String getNotice_num() {
        return notice_num;
    }

    public void setNotice_num(final String notice_num) {
        this.notice_num = notice_num;
    }

    public String getDiff_network_type() {
        return diff_network_type;
    }

    public void setDiff_network_type(final String diff_network_type) {
        this.diff_network_type = diff_network_type;
    }

    public boolean isFromManualCheck() {
        return isFromManualCheck;
    }

    /**
     * The parameter is named fromManualCheck, so the bare name on the left is the field and needs
     * no this. prefix; with isFromManualCheck this pair forms the bean property fromManualCheck.
     */
    public void setFromManualCheck(final boolean fromManualCheck) {
        isFromManualCheck = fromManualCheck;
    }

    public String getDiff_check_merge_md5() {
        return diff_check_merge_md5;
    }

    public void setDiff_check_merge_md5(final String diff_check_merge_md5) {
        this.diff_check_merge_md5 = diff_check_merge_md5;
    }

    public String getDiff_downurl() {
        return diff_downurl;
    }

    public void setDiff_downurl(final String diff_downurl) {
        this.diff_downurl = diff_downurl;
    }

    public String getDiff_file_md5() {
        return diff_file_md5;
    }

    public void setDiff_file_md5(final String diff_file_md5) {
        this.diff_file_md5 = diff_file_md5;
    }

    public String getDiff_filename() {
        return diff_filename;
    }

    public void setDiff_filename(final String diff_filename) {
        this.diff_filename = diff_filename;
    }

    public long getDiff_filesize() {
        return diff_filesize;
    }

    public void setDiff_filesize(final long diff_filesize) {
        this.diff_filesize = diff_filesize;
    }

    /**
     * Float that defaults to 0 until set; no range is applied to it here.
     */
    public float getDiff_g_ceil() {
        return diff_g_ceil;
    }

    public void setDiff_g_ceil(final float diff_g_ceil) {
        this.diff_g_ceil = diff_g_ceil;
    }

    /**
     * False unless setOnlyWifi(true) is called, since the field initializer sets false.
     */
    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(final boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public long getNext_time() {
        return next_time;
    }

    public void setNext_time(final long next_time) {
        this.next_time = next_time;
    }

    public boolean isTagApkReady() {
        return isTagApkReady;
    }

    /**
     * Same isX/setX pattern as setFromManualCheck, giving the bean property tagApkReady.
     */
    public void setTagApkReady(final boolean tagApkReady) {
        isTagApkReady = tagApkReady;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(final String test_id) {
        this.test_id = test_id;
    }
}
