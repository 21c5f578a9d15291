/*
 * Built through the nested builder, which writes into a single config object and returns that same
 * object from build. Only the app key and the blacklist can be set; every other getter returns a
 * fixed value or a default maker created along with the config. The lists are returned as the live
 * ArrayLists, so a caller that adds to one changes the config.
 */
package com.jaltetor.upgradecore.config;

import com.jaltetor.commonlib.interfacz.IAleartToastMaker;
import com.jaltetor.commonlib.interfacz.IDownloadingDialogMaker;
import com.jaltetor.commonlib.interfacz.IForcedInstallationTipDialogMaker;
import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;
import com.jaltetor.commonlib.utils.ImageLoader;
import com.jaltetor.upgradeui.widget.dialog.DefaultAlertToastMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultDownloadingDialogMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultLoadingDialogMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultNotWifiDialogMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultUpgradeDialogForcedInstallationTipMaker;
import com.jaltetor.upgradeui.widget.dialog.DefaultUpgradeDialogMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings of the upgrade SDK: its app key and the activities over which no upgrade
 * dialog pops up. The rest keeps its defaults: the upgradeui dialogs (theme 0), no extra
 * parameters, no minimum interval between automatic checks, no statistics to Umeng.
 */
public class UpgradeConfig {
    /**
     * Starts as "", so getAppkey returns null only if setAppkey was given null.
     */
    private String appkey = "";
    private final ArrayList<String> popBlackList = new ArrayList<>();
    /**
     * No builder method fills the whitelist, so it stays empty.
     */
    private final ArrayList<String> popWhiteList = new ArrayList<>();
    /**
     * Each default maker is created once with the config, and every call to its getter returns
     * that same instance.
     */
    private final IUpgradeDialogMaker upgradeDialogMaker = new DefaultUpgradeDialogMaker();
    private final ILoadingDialogMaker loadingDialogMaker = new DefaultLoadingDialogMaker();
    private final IDownloadingDialogMaker downloadingDialogMaker = new DefaultDownloadingDialogMaker();
    private final INotWifiDialogMaker notWifiDialogMaker = new DefaultNotWifiDialogMaker();
    private final IForcedInstallationTipDialogMaker forcedInstallationTipDialogMaker = new DefaultUpgradeDialogForcedInstallationTipMaker();
    private final IAleartToastMaker alertToastMaker = new DefaultAlertToastMaker();

    public String getAppkey() {
        return appkey;
    }

    /** Extra parameters of the check, a JSON object. */
    public String getExt() {
        // Always empty, so the check carries no extra parameters.
        return "";
    }

    public long getIntervalRequestTim() {
        return 0L;
    }

    public boolean isuMengStatisticsSwitch() {
        return false;
    }

    public boolean isNeedReportIgnoreTime() {
        return false;
    }

    public ImageLoader.CustomLoader getImageLoader() {
        // With a null custom loader, ImageLoader.load uses ImageLoader2, or only the placeholder
        // when the URL is empty.
        return null;
    }

    public ArrayList<String> getPopWhiteList() {
        return popWhiteList;
    }

    public ArrayList<String> getPopBlackList() {
        return popBlackList;
    }

    /** 1: the red theme. */
    public int getTheme() {
        // Always 0, so the red theme is never chosen.
        return 0;
    }

    public IUpgradeDialogMaker getUpgradeDialogMaker() {
        return upgradeDialogMaker;
    }

    public ILoadingDialogMaker getLoadingDialogMaker() {
        return loadingDialogMaker;
    }

    public IDownloadingDialogMaker getDownloadingDialogMaker() {
        return downloadingDialogMaker;
    }

    public INotWifiDialogMaker getNotWifiDialogMaker() {
        return notWifiDialogMaker;
    }

    public IForcedInstallationTipDialogMaker getForcedInstallationTipDialogMaker() {
        return forcedInstallationTipDialogMaker;
    }

    public IAleartToastMaker getAlertToastMaker() {
        return alertToastMaker;
    }

    public static class UpgradeConfigBuilder {
        private final UpgradeConfig config = new UpgradeConfig();

        public UpgradeConfigBuilder setAppkey(String appkey) {
            config.appkey = appkey;
            return this;
        }

        public UpgradeConfigBuilder setPopBlackList(List<String> list) {
            // Appends, so two calls keep the entries of both lists, duplicates included; a null
            // list throws NullPointerException.
            config.popBlackList.addAll(list);
            return this;
        }

        public UpgradeConfig build() {
            // Hands out the builder's own instance, not a copy, so setters called after build
            // still change it.
            return config;
        }
    }
}
