/*
 * Gathers upgrade settings with a fluent builder and turns them into a config object that has only
 * getters: app key, extra string, request interval, popup white and black lists, ignore-time
 * reporting, a statistics switch and five UI makers. The builder setters just record values and
 * return the builder. build() hands the builder to the private constructor, which copies each
 * value and replaces every maker left null with a default. The theme is read only at that point,
 * choosing red or default variants for the upgrade and not-Wi-Fi dialogs.
 */
package com.jaltetor.upgradecore.config;

import com.jaltetor.commonlib.interfacz.IAleartToastMaker;
import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultAlertToastMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultDownloadLoadingDialogMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultLoadingDialogMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultNotWifiDialogMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultUpgradeDialogMaker;
import com.jaltetor.upgradeui.widget.theme.RedThemeNotWifiDialogMaker;
import com.jaltetor.upgradeui.widget.theme.RedThemeUpgradeDialogMaker;

import java.util.ArrayList;

public class UpgradeConfig {
    private String                    appkey;
    private String                    ext;
    /**
     * 如果不想升级弹框 可以传自定义的Default弹框实现那些接口方法，
     */
    private IUpgradeDialogMaker       upgradeDialogMaker;
    private INotWifiDialogMaker       notWifiDialogMaker;
    private ILoadingDialogMaker       loadingDialogMaker;
    private ILoadingDialogMaker       downLoadLoadingDialogMaker;
    private IAleartToastMaker         alertToastMaker;

    private ArrayList<String>         popWhiteList;
    private ArrayList<String>         popBlackList;

    /**
     * Copied from the builder and 0 unless setIntervalRequestTim was called; no unit is applied
     * here.
     */
    private long                      intervalRequestTim;

    private boolean                   needReportIgnoreTime;

    //默认主题
    public static final int           THEME_DIALOG_UPGRADE_DEFAULT=0;
    //red主题
    public static final int           THEME_DIALOG_UPGRADE_RED=1;

    /**
     * True unless turned off, because the builder initializes the switch to true.
     */
    private boolean uMengStatisticsSwitch;

    static {
        UpgradeConfig.class.getSimpleName();
    }

    /**
     * Private, so instances come only from UpgradeConfigBuilder.build(). The builder's state at
     * that call is copied once, and later builder changes do not reach this object except through
     * the shared list references.
     */
    private UpgradeConfig(UpgradeConfigBuilder upgradeConfigBuilder) {
        //选择主题
        upgradeDialogMaker = upgradeConfigBuilder.upgradeDialogMaker != null ? upgradeConfigBuilder.upgradeDialogMaker : upgradeConfigBuilder.getTheme() == THEME_DIALOG_UPGRADE_RED ? new RedThemeUpgradeDialogMaker() : new DefaultUpgradeDialogMaker();
        // Same selection as for the upgrade dialog, so a custom not-Wi-Fi maker and the theme
        // interact the same way.
        notWifiDialogMaker = upgradeConfigBuilder.notWifiDialogMaker != null ? upgradeConfigBuilder.notWifiDialogMaker : upgradeConfigBuilder
                .getTheme() == THEME_DIALOG_UPGRADE_RED ? new RedThemeNotWifiDialogMaker() : new DefaultNotWifiDialogMaker();

        // Loading, download-loading and toast makers ignore the theme; a null builder value always
        // yields the Default implementation.
        loadingDialogMaker = upgradeConfigBuilder.loadingDialogMaker != null ? upgradeConfigBuilder.loadingDialogMaker : new DefaultLoadingDialogMaker();
        downLoadLoadingDialogMaker = upgradeConfigBuilder.downLoadLoadingDialogMaker != null ? upgradeConfigBuilder.downLoadLoadingDialogMaker : new DefaultDownloadLoadingDialogMaker();
        alertToastMaker = upgradeConfigBuilder.alertToastMaker != null ? upgradeConfigBuilder.alertToastMaker : new DefaultAlertToastMaker();
        // Copied as is; the builder's empty-string default applies only when setAppkey was never
        // called, so setAppkey(null) yields null here.
        appkey = upgradeConfigBuilder.appkey;
        ext = upgradeConfigBuilder.ext;
        // The lists are stored by reference, not copied, so edits to the list given to the builder
        // stay visible through the getters; either may be null when never set.
        popWhiteList = upgradeConfigBuilder.popWhiteList;
        popBlackList = upgradeConfigBuilder.popBlackList;
        intervalRequestTim = upgradeConfigBuilder.intervalRequestTim;
        needReportIgnoreTime = upgradeConfigBuilder.isNeedReportIgnoreTime();

        uMengStatisticsSwitch = upgradeConfigBuilder.isuMengStatisticsSwitch();
    }

    public IAleartToastMaker getAlertToastMaker() {
        return alertToastMaker;
    }

    public String getAppkey() {
        return appkey;
    }

    public ILoadingDialogMaker getDownLoadLoadingDialogMaker() {
        return downLoadLoadingDialogMaker;
    }

    public String getExt() {
        return ext;
    }

    public long getIntervalRequestTim() {
        return intervalRequestTim;
    }

    public ILoadingDialogMaker getLoadingDialogMaker() {
        return loadingDialogMaker;
    }

    public INotWifiDialogMaker getNotWifiDialogMaker() {
        return notWifiDialogMaker;
    }

    /**
     * Returns the stored list itself, or null if the builder never received one.
     */
    public ArrayList<String> getPopBlackList() {
        return popBlackList;
    }

    public ArrayList<String> getPopWhiteList() {
        return popWhiteList;
    }

    public IUpgradeDialogMaker getUpgradeDialogMaker() {
        return upgradeDialogMaker;
    }

    public boolean isNeedReportIgnoreTime() {
        return needReportIgnoreTime;
    }

    public boolean isuMengStatisticsSwitch() {
        return uMengStatisticsSwitch;
    }

    /**
     * Mutable and not synchronized; it can be reused, and each build() call makes a fresh
     * UpgradeConfig from its current values.
     */
    public static final class UpgradeConfigBuilder {

        private long intervalRequestTim =0;
        private ArrayList<String> popWhiteList;
        private ArrayList<String> popBlackList;
        private String appkey = "";
        private String ext = "";
        private IUpgradeDialogMaker upgradeDialogMaker;
        private INotWifiDialogMaker notWifiDialogMaker;
        private ILoadingDialogMaker loadingDialogMaker;
        private ILoadingDialogMaker downLoadLoadingDialogMaker;
        private IAleartToastMaker alertToastMaker;
        private boolean needReportIgnoreTime = false;
        private boolean uMengStatisticsSwitch = true;
        /**
         * Only THEME_DIALOG_UPGRADE_RED changes a default; every other value, including this 0,
         * falls back to the Default makers.
         */
        private int theme = THEME_DIALOG_UPGRADE_DEFAULT;
        public UpgradeConfigBuilder setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public UpgradeConfigBuilder setAlertToastMaker(IAleartToastMaker alertToastMaker) {
            this.alertToastMaker = alertToastMaker;
            return this;
        }

        public UpgradeConfigBuilder setDownLoadLoadingDialogMaker(ILoadingDialogMaker downLoadLoadingDialogMaker) {
            this.downLoadLoadingDialogMaker = downLoadLoadingDialogMaker;
            return this;
        }

        public UpgradeConfigBuilder setExt(String ext) {
            this.ext = ext;
            return this;
        }

        public UpgradeConfigBuilder setIntervalRequestTim(long intervalRequestTim) {
            this.intervalRequestTim = intervalRequestTim;
            return this;
        }

        public UpgradeConfigBuilder setLoadingDialogMaker(ILoadingDialogMaker loadingDialogMaker) {
            this.loadingDialogMaker = loadingDialogMaker;
            return this;
        }

        public UpgradeConfigBuilder setNeedReportIgnoreTime(boolean needReportIgnoreTime) {
            this.needReportIgnoreTime = needReportIgnoreTime;
            return this;
        }

        public UpgradeConfigBuilder setNotWifiDialogMaker(INotWifiDialogMaker notWifiDialogMaker) {
            this.notWifiDialogMaker = notWifiDialogMaker;
            return this;
        }

        public UpgradeConfigBuilder setPopBlackList(ArrayList<String> popBlackList) {
            this.popBlackList = popBlackList;
            return this;
        }

        public UpgradeConfigBuilder setPopWhiteList(ArrayList<String> popWhiteList) {
            this.popWhiteList = popWhiteList;
            return this;
        }

        public UpgradeConfigBuilder setUpgradeDialogMaker(IUpgradeDialogMaker upgradeDialogMaker) {
            this.upgradeDialogMaker = upgradeDialogMaker;
            return this;
        }

        /**
         * Configs built from the same builder share its popup lists and any custom makers, but
         * each gets its own new default maker instances.
         */
        public UpgradeConfig build() {
            return new UpgradeConfig(this);
        }


        public UpgradeConfigBuilder setuMengStatisticsSwitch(boolean uMengStatisticsSwitch) {
            this.uMengStatisticsSwitch = uMengStatisticsSwitch;
            return this;
        }

        public final boolean isuMengStatisticsSwitch() {
            return uMengStatisticsSwitch;
        }
        public UpgradeConfigBuilder setTheme(final int theme) {
            this.theme = theme;
            return this;
        }
        public final int getTheme() {
            return theme;
        }
        public final boolean isNeedReportIgnoreTime() {
            return needReportIgnoreTime;
        }


    }
}
