/*
 * Reads device facts: the board name for vendor checks, the default display width, and system
 * properties read by running the getprop command. The EMUI checks all build on getSystemProperty,
 * and each call starts a new process.
 */
package app.env.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceUtils {
    public static final String BOARD_XIAOMI = "xiaomi";
    public static final String BOARD_MEIZU = "meizu";

    public static boolean isXiaomi() {
        // Compares Build.BOARD to the constant, ignoring case.
        return BOARD_XIAOMI.equalsIgnoreCase(Build.BOARD);
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            // A null context gives width 0. Any failure reading the display also leaves 0.
            return 0;
        }
        int screenWidth = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }

    public static String getEmuiVersion() {
        return isEmui() ? getSystemProperty("ro.build.version.emui", "") : "";
    }

    public static String getSystemProperty(String propName, String defaultValue) {
        String line = null;
        BufferedReader input = null;
        InputStreamReader in = null;
        InputStream inStream = null ;
        java.lang.Process process = null;
        try {
            // Runs getprop with the property name and reads its standard output.
            process = Runtime.getRuntime().exec("getprop " + propName);
            inStream = process.getInputStream();
            in = new InputStreamReader(inStream);
            input = new BufferedReader(in, 1024);
            // Only the first output line is kept. An IOException leaves line null, which falls
            // through to the default below.
            line = input.readLine();
        } catch (IOException ex) {
            line = null;
        } finally {
            // Readers and the stream are closed and the process is destroyed whatever happened
            // above. Close errors are ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Both null and empty output return defaultValue, so a property that is missing looks the
        // same as one that is blank.
        if (TextUtils.isEmpty(line)) {
            return defaultValue;
        } else {
            return line;
        }
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""));
    }

    public static boolean isEmotionUi3() {
        String version = getEmuiVersion();
        // Matches either the exact string "EmotionUI 3" or any version containing "EmotionUI_3.1".
        return "EmotionUI 3".equals(version) || version.contains("EmotionUI_3.1");
    }

    public static boolean isEmotionUi30() {
        return getEmuiVersion().contains("EmotionUI_3.0");
    }

    public static boolean isEmotionUi() {
        // Each check calls getEmuiVersion, which runs getprop once in isEmui and once more if EMUI
        // is found. A non-EMUI device therefore costs two processes, and an EMUI 3.1 device four.
        return isEmotionUi30() || isEmotionUi3();
    }

    public static boolean isMeizu() {
        return BOARD_MEIZU.equalsIgnoreCase(Build.BOARD);
    }
}
