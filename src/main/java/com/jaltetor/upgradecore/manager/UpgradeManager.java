/*
 * Static entry point for the upgrade SDK. init stores the UpgradeConfig, initializes shared
 * libraries and registers an activity lifecycle listener. Immediate, delayed and random-delay
 * checks all end in the four-argument checkUpdate, which installs the caller's callbacks into
 * CallBackHelper and DialogClickCallBackHelper, throttles automatic checks by the configured
 * interval, and runs UpdateEngineImpl. The lifecycle listener keeps a started-activity count and a
 * weak reference to the resumed activity, which isAppInfront and getTopActivitySimpleName read.
 * init must run before checkUpdate, which otherwise reports a config error.
 */
package com.jaltetor.upgradecore.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdetix.env.JalvaVex;
import com.jaltetor.commonlib.http.HttpManager;
import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.commonlib.interfacz.IUpgradeDialogClickCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.ImageLoader;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.update.CallBackHelper;
import com.jaltetor.upgradecore.update.DialogClickCallBackHelper;
import com.jaltetor.upgradecore.update.MergeEngine;
import com.jaltetor.upgradecore.update.UpdateEngineImpl;
import com.jaltetor.upgradecore.utils.InstalledApkChecker;
import com.jaltetor.upgradecore.utils.UpgradeStateHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 升级管理类
 *
 */
public final class UpgradeManager {

    /**
     * Mirrors config.isuMengStatisticsSwitch(); it is refreshed only during init and is false when
     * the config is null.
     */
    private static boolean reportToUmeng;

    /**
     * Set only by init, so it stays null until init runs or if init receives null.
     */
    private static UpgradeConfig upgradeConfig;

    private static final String upgradeLogName = "UpgradeLog";
    private static final String upgradeSpName = "UpgradeSp";

    private static final String TAG = "UpgradeManager";

    /**
     * All three default to true; they are only stored here, for other classes to read through the
     * getters.
     */
    private static boolean staticDownloadSwitch = true;
    private static boolean staticDownLoadUpgradeDialogShowSwitch = true;
    private static boolean upgradeDialogShowSwitch = true;

    /**
     * Epoch milliseconds of the last automatic check. Manual checks neither read nor update it,
     * and init resets it to 0, so the first automatic check passes for any ordinary interval.
     */
    private static long lastRequestTime;

    public static final String ENV_NAME = "升级sdk";
    public static final String ENV_PROJECT_NAME = "upgrade";
    public static final String ENV_ONLINE = "online";

    /**
     * Derived from the started-activity count; isAppInfront uses it only when no resumed activity
     * is tracked.
     */
    private static boolean appInFront;

    /**
     * Weak, so a tracked activity can still be garbage-collected; it is set on resume and cleared
     * when that same activity pauses or is destroyed.
     */
    private static WeakReference<Activity> topActivityRef;
    /**
     * At most one delayed check is pending; scheduling another cancels the earlier Timer.
     */
    private static Timer delayTimer;

    private static void updateUmengReportSwitch() {
        if (upgradeConfig != null && upgradeConfig.isuMengStatisticsSwitch()) {
            reportToUmeng = true;
        } else {
            reportToUmeng = false;
        }
    }

    /**
     * 获取本地apk包的升级信息
     * @param context
     * @param listener
     */
    public static void checkPackageInfo(Context context, ICheckUpdateCallback listener){
        UpdateEngineImpl engin = new UpdateEngineImpl();
        engin.onlyCheckUpdate(context, listener);
    }


    public static void checkUpdate(Context context, boolean active) {
        // Passes null for both callbacks, so these are what the helpers receive.
        checkUpdate(context, active, null, null);
    }


    /**
     * 延迟更新
     */
    public static void checkUpdateDelay(
            Context context,
            long delay,
            final IUpgradeCallback callback,
            final IUpgradeDialogClickCallback dialogClickCallback) {
        // A null context schedules nothing and leaves any earlier timer running.
        if (context == null) {
            return;
        }
        // The application context is kept so that the pending task does not hold the caller's
        // activity until it fires.
        final Context appContext = context.getApplicationContext();
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        delayTimer = new Timer();
        // Runs on the Timer's own background thread, always as an active check, so the interval
        // throttle does not apply.
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkUpdate(appContext, true, callback, dialogClickCallback);
            }
        }, delay);
        // Example: a delay of 125000 ms logs 2 minutes and 5 seconds (125000/60000 = 2, 125 % 60 =
        // 5).
        LogUtils.d(TAG,"预计在"+(delay/(1000*60))+"分钟"+(delay/1000)%60+"秒后检查更新");
    }


    /**
     * maxRandomDelay 毫秒以内某一随机时间进行更新
     * return 返回随机生成的延迟更新毫秒数
     */
    public static long checkUpdateRandom(
            Context context,
            long maxRandomDelay,
            final IUpgradeCallback callback,
            final IUpgradeDialogClickCallback dialogClickCallback) {
        long delay = 0L;
        // Zero or a negative max gives delay 0, which schedules the check at once. Otherwise the
        // delay lies in [0, max); e.g. a random value of 0.5 with max 3600000 gives 1800000 ms.
        if (maxRandomDelay > 0) {
            delay = (long)(Math.random() * maxRandomDelay);
        }
        LogUtils.d(TAG,(maxRandomDelay/(1000*60))+"分钟之内检查更新");
        checkUpdateDelay(context, delay, callback, dialogClickCallback);
        return delay;
    }

    /**
     * 1小时以内某一随机时间进行更新
     * return 返回随机生成的延迟更新毫秒数
     */
    public static long checkUpdateRandom(Context context, final IUpgradeCallback callback, final IUpgradeDialogClickCallback dialogClickCallback) {
        // 60 * 60 * 1000 = 3600000 ms, one hour; the L suffix keeps the product a long.
        final long maxRandomDelay = 60 * 60 * 1000L;
        return checkUpdateRandom(context, maxRandomDelay, callback, dialogClickCallback);
    }

    /**
     * 开始升级检查
     *
     * @param context
     */
    public static void checkUpdate(Context context, boolean active, final IUpgradeCallback callback, final IUpgradeDialogClickCallback dialogClickCallback) {
        // Callbacks are installed before the config check, so even the config error below reaches
        // this caller's callback.
        CallBackHelper.setUpgradeCallback(callback);
        DialogClickCallBackHelper.setUpgradeClickCallback(dialogClickCallback);
        UpgradeConfig config = getUpgradeConfig();
        if (config != null) {
            // Active checks skip the interval throttle and leave lastRequestTime unchanged.
            if (active) {
                LogUtils.d(TAG, "manual request");
                CallBackHelper.onStartUpgrade();
                final UpdateEngineImpl engin = new UpdateEngineImpl();
                engin.checkUpdate(context, true);
            } else {
                final long now = System.currentTimeMillis();
                final long duration = getUpgradeConfig().getIntervalRequestTim();
                // Example: with an interval of 3600000 and a last check 1800000 ms ago, 1800000 >
                // 3600000 fails, so lesstimeinterval is reported and the flow finishes without a
                // request.
                if (now - lastRequestTime > duration) {
                    LogUtils.d(TAG, "auto request");
                    CallBackHelper.onStartUpgrade();
                    // Updated before the request runs, so a request that fails still counts toward
                    // the interval.
                    lastRequestTime = now;
                    final UpdateEngineImpl engin = new UpdateEngineImpl();
                    engin.checkUpdate(context, false);
                } else {
                    StaticsEngine.reportCheckResult(active,false,"lesstimeinterval");
                    LogUtils.d(TAG, "the interval has not arrived");
                    CallBackHelper.onFinishUpgrade();
                }
            }
        } else {
            LogUtils.d(TAG, "UpgradeConfig is null");
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");

        }
    }


    /**
     * Same as checkPackageInfo; neither checks the config nor sets the callbacks.
     */
    public static void onlyCheckUpdate(Context context, final ICheckUpdateCallback callback) {
        final UpdateEngineImpl engin = new UpdateEngineImpl();
        engin.onlyCheckUpdate(context, callback);
    }


    public static UpgradeConfig getUpgradeConfig() {
        return upgradeConfig;
    }

    private static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        private int startedActivityCount;

        @Override
        public void onActivityStopped(Activity activity) {
            // The count rises on each start and falls on each stop, so appInFront is false only
            // once every started activity has stopped.
            startedActivityCount--;
            appInFront = startedActivityCount != 0;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            appInFront = true;
            startedActivityCount++;

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if(activity == null){
                return;
            }
            // The most recently resumed activity is taken as the top one.
            topActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only if the paused activity is the tracked one, so a late pause of an older
            // activity does not erase a newer top.
            if(activity != null && topActivityRef != null && topActivityRef.get() == activity) {
                topActivityRef = null;
                LogUtils.d(TAG,"topActivity stop, topActivity=null");
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if(activity != null && topActivityRef != null && topActivityRef.get() == activity) {
                topActivityRef = null;
                LogUtils.d(TAG,"topActivity Destroyed, topActivity=null");
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    };

    @SuppressWarnings("java:S1128")
    public static void init(Application context, Boolean isDebug, UpgradeConfig config) {
        // A Throwable from any step only prints a stack trace and skips the later steps; e.g. if
        // HttpManager.init throws, upgradeConfig stays unset and checkUpdate reports the config
        // error.
        try{
            // SDK 内部通用库初始化
            CommonUtil.init(context, isDebug, upgradeLogName, upgradeSpName);
            //网络库初始化
            HttpManager.init(context);


            upgradeConfig = config;

            // Registered before any check, so foreground tracking covers activities started after
            // init.
            context.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

            InstalledApkChecker.checkInstalledApkChange();

            lastRequestTime = 0;

            UpgradeStateHelper.init();

            updateUmengReportSwitch();

            JalvaVex.init(context);
            JalvaVex.register(ENV_NAME, ENV_PROJECT_NAME);

            // A null config skips only the image loader here; the problem surfaces later as the
            // config error in checkUpdate.
            if (config != null) {
                ImageLoader.setCustomLoader(config.getImageLoader());
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

    }


    public static File writeChannelToApk(File apk, String channel) {
        // A null or missing file, or an empty channel, returns null without calling MergeEngine.
        if(apk == null || !apk.exists() || TextUtils.isEmpty(channel)) {
            return null;
        }

        return MergeEngine.writeChannelToFullPackage(apk, channel);

    }


    public static boolean isReportToUmeng() {
        return reportToUmeng;
    }

    public static boolean isStaticDownLoadUpgradeDialogShowSwitch() {
        return staticDownLoadUpgradeDialogShowSwitch;
    }

    public static void setStaticDownLoadUpgradeDialogShowSwitch(
            boolean staticDownLoadUpgradeDialogShowSwitch) {
        UpgradeManager.staticDownLoadUpgradeDialogShowSwitch = staticDownLoadUpgradeDialogShowSwitch;
    }

    public static boolean isStaticDownloadSwitch() {
        return staticDownloadSwitch;
    }

    public static void setStaticDownloadSwitch(boolean staticDownloadSwitch) {
        UpgradeManager.staticDownloadSwitch = staticDownloadSwitch;
    }

    public static void setUpgradeDialogShowSwitch(boolean upgradeDialogShowSwitch) {
        UpgradeManager.upgradeDialogShowSwitch = upgradeDialogShowSwitch;
    }

    public static boolean issUpgradeDialogShowSwitch() {
        return upgradeDialogShowSwitch;
    }

    public static boolean isAppInfront() {
        // A tracked top activity decides when present. It counts as foreground unless it is the
        // update dialog activity with isUpdateDialog() true, or its reference was collected. The
        // start-count flag is used only when nothing is tracked.
        if(topActivityRef != null) {
            boolean dialogOnTop = false;
            Activity activity = topActivityRef.get();
            if(activity instanceof DialogAppInstallForUpdateActivity) {
                dialogOnTop = ((DialogAppInstallForUpdateActivity) activity).isUpdateDialog();
            }
            return !dialogOnTop && activity != null;
        }
        return appInFront;
    }

    public static String getTopActivitySimpleName() {
        // Returns getName(), the fully qualified class name, or an empty string when no activity
        // is tracked or it was collected.
        if(topActivityRef != null && topActivityRef.get() != null) {
            return topActivityRef.get().getClass().getName();
        }
        return "";
    }

}
