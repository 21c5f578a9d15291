/*
 * Reports device and OS facts: platform constants, SDK and release versions, and the vendor ROM
 * name and version. It also checks for adb debugging, an su file on PATH, hooking classes on the
 * main thread's stack, keyguard lock, screen state and a display notch. ROM detection calls
 * android.os.SystemProperties.get by reflection. It tries two version properties first, then maps
 * ro.product.brand to a ROM label and a version property. Results are cached in static fields the
 * first time they are used. Several checks get system services through AppConfig.getApplication().
 */
package com.lib.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lib.base.log.AppLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class OsUtils {
    /**
     * System property keys carry the PROP_ prefix. The lower-case brand values are compared
     * against ro.product.brand, and the remaining strings are the ROM labels that getRomName
     * reports.
     */
    private static final String PROP_YULONG_VERSION = "ro.yulong.version.release";
    private static final String QIKU_OS = "360os";
    private static final String DIDO_OS = "Dido";
    private static final String GIONEE = "gionee";
    private static final String AMIGO_OS = "Amigo";
    private static final String PROP_SYSTEM_VERSION = "ro.product.system.version";
    private static final String KOOBEE = "koobee";
    private static final String FLYME_OS = "Flyme OS";
    private static final String HONOR = "honor";
    private static final String EMUI_LABEL = "EMUI";
    private static final String HUAWEI = "huawei";
    private static final String PROP_OPPO_ROM_VERSION = "ro.build.version.opporom";
    private static final String OPPO = "oppo";
    private static final String COLOR_OS = "Color OS";
    private static final String PROP_VIVO_DISPLAY_ID = "ro.vivo.os.build.display.id";
    private static final String PROP_DISPLAY_ID = "ro.build.display.id";
    private static final String FUNTOUCH_OS = "Funtouch OS";
    private static final String EMUI_NAME = "EMUI";
    private static final String VIVO = "vivo";
    private static final String PROP_KOOBEE_DISPLAY_ID = "ro.build.display.id";
    private static final String PROP_YUNOS_VERSION = "ro.yunos.version";
    private static final String PROP_QIKU_VERSION = "ro.qiku.version.release";
    private static final String PROP_SMARTISAN_VERSION = "ro.smartisan.version";
    private static final String SMARTISAN_OS = "smartisan os";
    private static final String SMARTISAN = "smartisan";
    private static final String YUNOS = "yunos";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";

    private static final String MEIZU = "meizu";

    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    private static final String PROP_INCREMENTAL_VERSION = "ro.build.version.incremental";
    private static final String MIUI_OS = "MIUI";
    private static final String XIAOMI = "xiaomi";

    private static final String PROP_BRAND = "ro.product.brand";

    /**
     * ROM Version name. can be empty.
     */
    private static String romVersion = "";

    /**
     * ROM name, can be empty
     */
    private static String romName = "";

    /**
     * Flag indicates os rom info has been loaded.
     */
    private static boolean romInfoLoaded;

    /**
     * OS release string
     */
    private static String osRelease = null;

    /**
     * Cache sdk version.
     */
    private static int sdkVersionCache = 0;

    /**
     * Splits PATH on ':'. An unset or empty PATH gives null, and an empty entry, as in "/a::/b",
     * becomes "".
     */
    private static List<String> getPathDirs() {
        String path = System.getenv("PATH");
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return Arrays.asList(path.split(":"));
    }

    /**
     * 360 qiku / yulong
     *
     * @param get SystemProperty get
     */
    private static boolean tryReadQikuOrYulong(Method get) {
        if (get == null) {
            return false;
        }

        // Checks the first version property, then the second; both record the same ROM label. A
        // value made only of whitespace counts as absent. Returns true only after a name and a
        // version have been written.
        try {
            String value = (String) get.invoke(null, PROP_QIKU_VERSION);
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                romName = QIKU_OS;
                romVersion = value;
                return true;
            }

            value = (String) get.invoke(null, PROP_YULONG_VERSION);
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                romName = QIKU_OS;
                romVersion = value;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * YunOS
     *
     * @param get SystemProperty get
     */
    private static boolean tryReadYunos(Method get) {
        if (get == null) {
            return false;
        }

        try {
            // Reached only when the previous check fails. A non-blank value becomes the version,
            // with the YUNOS label.
            String value = (String) get.invoke(null, PROP_YUNOS_VERSION);
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                romName = YUNOS;
                romVersion = value;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Fills romName and romVersion. romInfoLoaded is set even when reflection fails, so a failure
     * is not retried and both fields keep their earlier values ("" at start).
     */
    private static void initRomInfo() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            // Order matters: the two property checks win over the brand, so a device reporting
            // either property gets that label whatever its brand.
            if (!tryReadQikuOrYulong(get)) {
                if (!tryReadYunos(get)) {

                    String prop = null;
                    String brand = (String) get.invoke(null, PROP_BRAND);
                    if (!TextUtils.isEmpty(brand)) {
                        // Lower-casing lets the brand match in any letter case. Two brand cases
                        // fall through to share one label and one property.
                        switch (brand.toLowerCase()) {
                            case MEIZU:
                                romName = FLYME_OS;
                                prop = PROP_DISPLAY_ID;
                                break;
                            case XIAOMI:
                                romName = MIUI_OS;
                                prop = PROP_INCREMENTAL_VERSION;
                                break;
                            case GIONEE:
                                romName = AMIGO_OS;
                                prop = PROP_DISPLAY_ID;
                                break;
                            case KOOBEE:
                                romName = DIDO_OS;
                                prop = PROP_SYSTEM_VERSION;
                                break;
                            case HUAWEI:
                            case HONOR:
                                romName = EMUI_LABEL;
                                prop = PROP_EMUI_VERSION;
                                break;
                            case OPPO:
                                romName = COLOR_OS;
                                prop = PROP_OPPO_ROM_VERSION;
                                break;
                            case VIVO:
                                romName = FUNTOUCH_OS;
                                prop = PROP_VIVO_DISPLAY_ID;
                                break;
                            case SMARTISAN:
                                romName = SMARTISAN_OS;
                                prop = PROP_SMARTISAN_VERSION;
                                break;
                            // An unrecognised brand clears both fields and skips the version read.
                            // An empty brand leaves prop null without touching either field.
                            default:
                                prop = null;
                                romName = "";
                                romVersion = "";
                                break;
                        }
                    }

                    // The loop keeps the text from the first digit onward, so "V12.5.1" becomes
                    // "12.5.1". If the value has no digit, romVersion keeps its earlier value even
                    // though romName has already been set.
                    if (!TextUtils.isEmpty(prop)) {
                        String version = (String) get.invoke(null, prop);
                        if (!TextUtils.isEmpty(version)) {
                            // version starts at the first digit
                            for (int i = 0; i < version.length(); i++) {
                                char c = version.charAt(i);
                                if (Character.isDigit(c)) {
                                    romVersion = version.substring(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        romInfoLoaded = true;
    }

    /**
     * 获取设备制造商
     *
     * @return 设备制造商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取平台id
     *
     * @return 平台id
     */
    public static int getPlatformId() {
        // Returns fixed values for this platform rather than querying the device.
        return 1;
    }

    /**
     * 获取平台名称
     *
     * @return 平台名称
     */
    public static String getPlatformName() {
        return "android";
    }

    /**
     * 获取sdk version
     *
     * @return sdk version
     */
    public static int getSdkVersion() {
        // 0 marks the value as not yet read; SDK_INT is never 0, so Build is read once and then
        // served from the cache.
        if (0 == sdkVersionCache) {
            sdkVersionCache = Build.VERSION.SDK_INT;
        }
        return sdkVersionCache;
    }

    /**
     * 获取系统版本号
     *
     * @return 系统版本号
     */
    public static String getOsRelease() {
        // null marks the value as not yet read; Build.VERSION.RELEASE is read on the first call
        // and kept.
        if (osRelease == null) {
            osRelease = Build.VERSION.RELEASE;
        }
        return osRelease;
    }

    /**
     * get ROM's name
     *
     * @return rom name. "" if not exists
     */
    public static String getRomName() {
        // Both ROM getters trigger the same one-time initRomInfo, so whichever runs first loads
        // both fields.
        if (!romInfoLoaded) {
            initRomInfo();
        }
        return romName;
    }

    /**
     * get ROM's version
     *
     * @return system  version.  "" if not exists
     */
    public static String getRomVersion() {
        if (!romInfoLoaded) {
            initRomInfo();
        }
        return romVersion;
    }

    /**
     * 设备是否开启了adb调试
     *
     * @return true 开启了adb调试.
     */
    @SuppressLint("InlinedApi")
    public static boolean isAdbEnabled() {
        boolean isAdbEnabled = false;
        try {
            getSdkVersion();
            // Any value above 0 counts as enabled. Any exception, including a setting that cannot
            // be found, leaves false.
            isAdbEnabled = (Settings.Secure.getInt(AppConfig.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED) > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAdbEnabled;
    }

    /**
     * 当前设备的sdk版本是否高于指定的sdk版本
     *
     * @param sdk 某个sdk版本
     * @return true 当前设备版本更高
     */
    public static boolean isSdkAbove(int sdk) {
        // The comparison is strictly greater: on SDK 29, isSdkAbove(29) is false and
        // isSdkAbove(28) is true. Non-positive arguments always return false.
        if (sdk <= 0) {
            return false;
        }

        return Build.VERSION.SDK_INT > sdk;
    }

    /**
     * 设备是否有su
     *
     * @return true 有su
     */
    public static boolean hasSuBinary() {
        // Tests each PATH directory for an su entry: PATH "/sbin:/system/bin" checks /sbin/su,
        // then /system/bin/su. File.exists is also true for a directory of that name.
        List<String> dirs = getPathDirs();
        if (dirs != null) {
            for (String dir : dirs) {
                File file = new File(dir + "/su");
                if (file.exists()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Root check, always reports a non-rooted device.
     *
     * @return false
     */
    public static boolean isRooted() {
        return false;
    }

    public static boolean isKeyguardLocked() {
        // A null KeyguardManager is reported as not locked.
        KeyguardManager manager = (KeyguardManager) AppConfig.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        return manager != null && manager.isKeyguardLocked();
    }

    public static boolean isBelowQ() {
        // True on API levels below 29.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean isScreenOn() {
        // The screen state is judged by PowerManager.isInteractive; a null manager gives false.
        PowerManager manager = (PowerManager) AppConfig.getApplication().getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isInteractive();
    }

    public static boolean isXposedActive() {
        try {
            // Takes a snapshot of the main thread's stack from whichever thread calls this. It
            // scans from the outermost frame inward for a class name containing either substring,
            // and any exception gives false.
            StackTraceElement[] stackElements = Looper.getMainLooper().getThread().getStackTrace();
            for (int i = stackElements.length - 1; i >= 0; i--) {
                String method = stackElements[i].getClassName();
                if (method.contains("XposedBridge") || method.contains("xposed")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasNotch(Activity activity) {

        boolean result = false;

        if (activity == null) {
            return result;
        }

        // From API 28 the window's display cutout is queried. Root insets exist only once the
        // decor view is attached, so calling earlier gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowInsets wInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (wInsets != null) {
                    DisplayCutout cutout = wInsets.getDisplayCutout();
                    if (cutout != null) {
                        List<Rect> rects = cutout.getBoundingRects();
                        // Any bounding rectangle at all counts as a notch.
                        if (rects != null && rects.size() > 0) {
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // before API 28 only the MIUI notch property is checked
            try {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                // Reads an integer vendor property by reflection, with default 0; only the value 1
                // counts as a notch.
                Method get = cls.getMethod("getInt", String.class, int.class);
                int value = (Integer) get.invoke(null, "ro.miui.notch", 0);
                if (1 == value) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result is logged on every call and is never cached.
        AppLogger.debug("OSUtils", "hasNotch: " + result);

        return result;
    }
}
