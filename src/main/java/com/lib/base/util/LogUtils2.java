/*
 * Routes log messages to the Android console and to LogFileWriter. Each output is gated by its own
 * flag, which is read lazily from MmkvStore on first use and cached in a static field, and two
 * in-memory force flags override both flags. Every level method drops null messages and checks
 * isLogEnabled. It then logs under "MiddlewareLog" or "MiddlewareLog[tag]" and hands the same tag
 * and text to writeToFile, which checks isFileLogEnabled separately. logJson instead pretty-prints
 * JSON straight to Log.i and does not check either flag.
 */
package com.lib.base.util;

import android.text.TextUtils;
import android.util.Log;

import com.lib.base.log.LogFileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志打印入口
 */
public class LogUtils2 {
    private static final String TAG = "MiddlewareLog";
    private static final String TRACE_PREF_NAME = "logtrace";
    private static final String PRINT_PREF_KEY = "log_print_enable";
    private static final String WRITE_PREF_KEY = "log_write_enable";

    /**
     * Boxed Boolean so that null means "not read yet"; the first getter call fills it from the
     * store, and later calls return the cached value without reading the store again.
     */
    private static Boolean writeEnabled;
    private static Boolean printEnabled;
    /**
     * The force flags live only in memory, start as false and are never persisted, so they reset
     * when the process restarts.
     */
    private static boolean forcePrint = false;
    private static boolean forceWrite = false;

    public static boolean isPrintEnabled() {
        if (printEnabled == null) {
            printEnabled = MmkvStore.getBoolIn(TRACE_PREF_NAME, PRINT_PREF_KEY, false);
        }
        return printEnabled;
    }

    public static void setPrintEnabled(boolean enable) {
        // The cache is set before the store write, so the next isPrintEnabled call returns the new
        // value without reloading.
        printEnabled = enable;
        MmkvStore.putBoolIn(TRACE_PREF_NAME, PRINT_PREF_KEY, enable);
    }

    private static boolean isWriteEnabled() {
        if (writeEnabled == null) {
            writeEnabled = MmkvStore.getBoolIn(TRACE_PREF_NAME, WRITE_PREF_KEY, false);
        }
        return writeEnabled;
    }

    public static void setWriteEnabled(boolean enable) {
        writeEnabled = enable;
        MmkvStore.putBoolIn(TRACE_PREF_NAME, WRITE_PREF_KEY, enable);
    }

    /**
     * 是否启用控制台日志打印
     *
     * @return 如果启用打印返回true
     */
    public static boolean isLogEnabled() {
        // Either force flag turns console logging on, so setForceEnabled(false, true) still prints
        // to Logcat as well as writing the file.
        return forcePrint || forceWrite || isPrintEnabled();
    }

    /**
     * 是否启用文件日志写入
     *
     * @return 如果启用写入返回true
     */
    public static boolean isFileLogEnabled() {
        // Either force flag also enables file writing. For example, forcePrint true with a stored
        // write flag of false still sends every message to LogFileWriter.
        return forcePrint || forceWrite || isWriteEnabled();
    }

    public static void logJson(String tag, String text, String headString) {
        try {
            // Text that starts with neither "{" nor "[" is printed unchanged, and so is text with
            // leading whitespace. A null text throws NullPointerException here, and the catch then
            // calls logError with null, which logs nothing.
            String message = text;
            if (text.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(text);
                // Indent of 4 spaces per level. Malformed JSON throws here and falls to the catch,
                // which prints the raw text through logError, subject to isLogEnabled.
                message = jsonObject.toString(4);
            } else if (text.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(text);
                message = jsonArray.toString(4);
            }

            Log.i(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            String[] lines;
            String LINE_SEPARATOR = System.getProperty("line.separator");
            if (!TextUtils.isEmpty(headString)) {
                // headString becomes its own first line. Splitting on the platform line separator
                // gives one Log.i call per formatted JSON line, each with the prefix added below.
                lines = (headString + LINE_SEPARATOR + message).split(LINE_SEPARATOR);
            } else {
                lines = message.split(LINE_SEPARATOR);
            }
            for (String line : lines) {
                Log.i(tag, "║ " + line);
            }
            Log.i(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } catch (Exception e) {
            e.printStackTrace();
            logError(tag, text);
        }
    }

    /**
     * 打印性能日志
     *
     * @param text 待打印文本
     */
    public static void logPerformance(String text) {
        logInfo("PerfLog", text);
    }

    /**
     * 记录Info日志
     *
     * @param msg 日志信息
     */
    public static void logInfo(String msg) {
        if (isLogEnabled() && msg != null) {
            Log.i(TAG, msg);
            writeToFile(TAG, msg);
        }
    }

    /**
     * 记录Info日志
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void logInfo(String tag, String msg) {
        if (isLogEnabled() && msg != null) {
            // The caller's tag is nested inside the fixed one, e.g. tag "Net" gives
            // "MiddlewareLog[Net]" in both Logcat and the file.
            Log.i(TAG + "[" + tag + "]", msg);
            writeToFile(TAG + "[" + tag + "]", msg);
        }
    }

    /**
     * 记录Error日志
     *
     * @param tag 类名
     * @param msg 日志信息
     * @param e   异常
     */
    public static void logError(String tag, String msg, Throwable e) {
        if (isLogEnabled() && msg != null) {
            Log.e(TAG + "[" + tag + "]", msg, e);
            // The file line gets only the throwable's message after ",throwable:", while Log.e
            // above also prints the stack trace.
            writeToFile(TAG + "[" + tag + "]", msg + ",throwable:" + e.getMessage());
        }
    }

    /**
     * 记录Debug日志
     *
     * @param msg 日志信息
     */
    public static void logDebug(String msg) {
        if (isLogEnabled() && msg != null) {
            Log.d(TAG, msg);
            writeToFile(TAG, msg);
        }
    }

    /**
     * 记录Debug日志
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void logDebug(String tag, String msg) {
        if (isLogEnabled() && msg != null) {
            Log.d(TAG + "[" + tag + "]", msg);
            writeToFile(TAG + "[" + tag + "]", msg);
        }
    }

    /**
     * 记录Warn日志
     *
     * @param msg 日志信息
     */
    public static void logWarn(String msg) {
        if (isLogEnabled() && msg != null) {
            Log.w(TAG, msg);
            writeToFile(TAG, msg);
        }
    }


    /**
     * 记录Warn日志
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void logWarn(String tag, String msg) {
        if (isLogEnabled() && msg != null) {
            Log.w(TAG + "[" + tag + "]", msg);
            writeToFile(TAG + "[" + tag + "]", msg);
        }
    }

    /**
     * 记录Verbose日志
     *
     * @param msg 日志信息
     */
    public static void logVerbose(String msg) {
        if (isLogEnabled() && msg != null) {
            Log.v(TAG, msg);
            writeToFile(TAG, msg);
        }
    }

    /**
     * 记录Verbose日志
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void logVerbose(String tag, String msg) {
        if (isLogEnabled() && msg != null) {
            Log.v(TAG + "[" + tag + "]", msg);
            writeToFile(TAG + "[" + tag + "]", msg);
        }
    }

    /**
     * 记录Error日志
     *
     * @param msg 日志信息
     */
    public static void logError(String msg) {
        if (isLogEnabled() && msg != null) {
            Log.e(TAG, msg);
            writeToFile(TAG, msg);
        }
    }

    /**
     * 记录Error日志
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void logError(String tag, String msg) {
        if (isLogEnabled() && msg != null) {
            Log.e(TAG + "[" + tag + "]", msg);
            writeToFile(TAG + "[" + tag + "]", msg);
        }
    }

    /**
     * 强制性log打印
     *
     * @param print 是否在控制台打印log
     * @param write 是否在文件中记录log
     */
    public static void setForceEnabled(boolean print, boolean write){
        // These override both stored flags until they are reset; setForceEnabled(false, false)
        // hands control back to the stored settings.
        forcePrint = print;
        forceWrite = write;
    }

    /**
     * 将日志写入文件
     *
     * @param tag     TAG
     * @param message 日志内容
     */
    private static void writeToFile(String tag, String message) {
        // Checked again here because a message can pass isLogEnabled on the print flag alone while
        // file writing is off.
        if (isFileLogEnabled()) {
            LogFileWriter.writeLog(tag, message);
        }
    }

}
