/*
 * Wraps android.util.Log so that each message gets the prefix "------->" and is written only while
 * logging is switched on. Logging is on after setDebug(true), or if the "UserCenterLogger" tag was
 * loggable at VERBOSE level when the class was loaded; isLoggable reports the same combined
 * switch. In the two-argument methods the first argument is the log tag and the second is the
 * message; the one-argument forms use the "UserCenter" tag.
 */
package com.zendevan.library1.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class UcLog {
    /**
     * Changed only by setDebug and checked on every call, so logging can be switched on or off at
     * any time.
     */
    private static boolean sDebug = false;
    /**
     * Read once when the class loads, so a later change to this tag's log level, for example with
     * adb shell setprop log.tag.UserCenterLogger VERBOSE, takes effect only in a new process.
     */
    private static final boolean sInternalDebug = isPropertyEnabled("UserCenterLogger");
    private static final String DEFAULT_TAG = "UserCenter";

    /**
     * Despite its name, the parameter called tag holds the message text, and TAG is the log tag.
     */
    public static void d(String TAG, String tag) {
        if (sDebug || sInternalDebug) {
            Log.d(TAG, buildMessage(tag));
        }
    }

    public static void d(String tag) {
        d(DEFAULT_TAG, tag);
    }

    public static void e(String TAG, String tag) {
        if (sDebug || sInternalDebug) {
            Log.e(TAG, buildMessage(tag));
        }
    }

    public static void e(String tag) {
        e(DEFAULT_TAG, tag);
    }

    public static void i(String TAG, String tag) {
        if (sDebug || sInternalDebug) {
            Log.i(TAG, buildMessage(tag));
        }
    }

    public static void i(String tag) {
        i(DEFAULT_TAG, tag);
    }

    public static void v(String TAG, String tag) {
        if (sDebug || sInternalDebug) {
            Log.v(TAG, buildMessage(tag));
        }
    }

    public static void w(String TAG, String tag) {
        if (sDebug || sInternalDebug) {
            Log.w(TAG, buildMessage(tag));
        }
    }

    public static void wtf(String TAG, String tag) {
        if (sDebug || sInternalDebug) {
            Log.wtf(TAG, buildMessage(tag));
        }
    }

    public static void wtf(String TAG, String tag, Throwable tr) {
        if (sDebug || sInternalDebug) {
            Log.wtf(TAG, buildMessage(tag), tr);
        }
    }

    public static void d(String TAG, String tag, Throwable tr) {
        if (sDebug || sInternalDebug) {
            Log.d(TAG, buildMessage(tag), tr);
        }
    }

    public static void e(String TAG, String tag, Throwable tr) {
        if (sDebug || sInternalDebug) {
            Log.e(TAG, buildMessage(tag), tr);
        }
    }

    // Reads the "logConfig" switch from a properties file on external storage.
    private static boolean getInternalDebugConfig() {
        // Returns true only when the file loads as Java properties and logConfig is exactly
        // "true"; any other value, a missing file or a read error gives false.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/zolijqwnqkjdal/test/userCenterDebugConfig";
        File configFile = new File(path);
        if (configFile.exists()) {
            Properties properties = new Properties();
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(configFile);
                properties.load(stream);
                if (properties.containsKey("logConfig")
                        && TextUtils.equals("true", properties.getProperty("logConfig"))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream on every path, including the early return
                // of true.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public static boolean isLoggable() {
        return sDebug || sInternalDebug;
    }

    private static boolean isPropertyEnabled(String tag) {
        // 2 is Log.VERBOSE, so the tag must be enabled at the most detailed level.
        return Log.isLoggable(tag, 2);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * For example, "send event" becomes "------->send event".
     */
    private static String buildMessage(String msg) {
        StringBuilder builder = new StringBuilder();
        return builder.append("------->").append(msg).toString();
    }
}
