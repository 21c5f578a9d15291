/*
 * Static entry points that forward to JalvaVex2 for setup, registering a project, reading its
 * environment, opening the settings page and switching debug mode. Most forwards catch any
 * Exception and log its stack trace so callers are not interrupted. getProjectEnv falls back to
 * "online" on failure. setDefaultEnv is the one forward without that guard.
 */
package com.galdetix.env;

import jalvavex.JalvaVex2;

import app.env.util.EnvLog;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class JalvaVex {

    /**
     * 初始化
     */
    public static void init(Application application) {
        // The Application is used directly as the context, with no config.
        init(application,null);
    }

    /**
     * 初始化
     * @param context for example Application
     */
    public static void init(Context context) {
        if (context != null) {
            // A null context is ignored; the application context is passed instead of the given
            // one.
            init(context.getApplicationContext(),null);
        }
    }

    /**
     * 初始化，传入配置项
     * @param context for example Application
     * @param config 配置项，可为 null
     */
    public static void init(Context context, JalvaVexConfig config) {
        try {
            JalvaVex2.init(context, config);
        } catch (Exception e) {
            e.printStackTrace();
            EnvLog.error("初始化异常：", Log.getStackTraceString(e));
        }
    }

    /**
     * 注册环境项
     */
    public static void register(String projectName, String key) {
        try {
            JalvaVex2.putString(projectName, key);
        } catch (Exception e) {
            e.printStackTrace();
            EnvLog.error("注册异常：", Log.getStackTraceString(e));
        }
    }

    /**
     * 获取项目的当前设置的环境，出错时返回 online
     * @param projectName 注册时的项目唯一标识
     * @return 当前环境
     */
    public static String getProjectEnv(String projectName) {
        try {
            return JalvaVex2.getString(projectName);
        } catch (Exception e) {
            e.printStackTrace();
            EnvLog.error("获取项目网络环境异常：", Log.getStackTraceString(e));
        }
        // Reached only when getString throws; a null or empty result from getString is returned
        // unchanged, which isOnline still treats as online.
        return "online";
    }

    /**
     * 是否是线上环境，空值也视为线上环境
     * @param env 当前网络环境
     */
    public static boolean isOnline(String env) {
        // Example: null, "" and "online" give true; "Online" gives false because the comparison is
        // case-sensitive.
        return TextUtils.isEmpty(env) || TextUtils.equals(env,"online");
    }

    /**
     * 打开设置页
     */
    public static void openEnvSettings() {
        try {
            JalvaVex2.openEnvActivity();
        } catch (Exception e) {
            e.printStackTrace();
            EnvLog.error("打开设置页异常：", Log.getStackTraceString(e));
        }
    }

    /**
     * 设置debug模式
     */
    public static void setDebugMode(boolean isDebug) {
        try {
            JalvaVex2.setDebug(isDebug);
        } catch (Exception e) {
            // Failures here are only printed, not sent to EnvLog.
            e.printStackTrace();
        }
    }

    /**
     * 设置全局默认环境
     */
    public static void setDefaultEnv(String env) {
       // Not wrapped in try/catch, so any exception reaches the caller.
       JalvaVex2.setDefaultEnv(env);
    }
}
