/*
 * Gathers device, screen and network details for statistics through static getters that read from
 * the Application held by AppConfig. Most identifiers are looked up once and kept in static
 * fields, taken either from Build or from the WlbInfoUtils, WlbDeviceUtils and WlbOAIDUtils
 * helpers. Screen and network queries run again on each call and fall back to 0 or null when a
 * system service throws. Two MMKV flags record whether the very first uid lookup came back empty:
 * updateFirstGetUidFlags writes them and getFirstGetUidEmptyFlag reads them.
 */
package com.lib.statistics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lib.base.util.AppConfig;
import com.lib.base.util.MmkvStore;
import com.pelvivia.WlbInfoUtils;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbOAIDUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceInfoUtils {

    /**
     * -1 marks the target SDK as not yet read, and getTargetSdkVersion keeps retrying while the
     * value stays -1.
     */
    private static int targetSdkVersion = -1;
    /**
     * isYunos sets this before its reflection lookup, so the result (false after any failure) is
     * worked out at most once per process.
     */
    private static boolean yunosChecked;
    private static boolean isYunos;
    private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
    private static final String YUNOS_VERSION_PROPERTY = "ro.yunos.version";
    private static final String VM_NAME_PROPERTY = "java.vm.name";

    /**
     * 获取uid是否为空的标识
     * @return  0： 否 1：是
     */
    public static int getFirstGetUidEmptyFlag() {
        // Returns 1 only after updateFirstGetUidFlags has seen an empty uid on its first run;
        // nothing in this class resets the stored flag.
        return MmkvStore.getBool(
                KEY_FIRST_GET_UID_IS_EMPTY, false) ? 1 : 0;
    }

    private static String oaid;
    private static String wlbUid;
    private static String wlbUuid;
    private static String androidId;
    private static String brand;
    private static String model;
    private static String imei;
    private static String imsi;
    private static String iccid;
    private static String mac;
    private static String resolution;

    /**
     * 0 means the cores have not been counted yet; a failed count stores -1, which is non-zero, so
     * it is kept and not retried.
     */
    private static int cpuCount;

    public static String getOaid() {
        // A null result leaves oaid null, so the next call asks the helper again; callers always
        // get a non-null string.
        if (oaid == null)
            oaid = WlbOAIDUtils.getOaid();
        return oaid == null ? "" : oaid;
    }

    public static String getWlbUid() {
        // An empty value, not just null, triggers a lookup, so an empty uid is fetched again on
        // every call; getWlbUuid below checks only for null and keeps an empty result.
        if (TextUtils.isEmpty(wlbUid))
            wlbUid = WlbInfoUtils.getWlbUid(AppConfig.getApplication(), "");
        return wlbUid;
    }

    public static String getWlbUuid() {
        if (wlbUuid == null)
            wlbUuid = WlbInfoUtils.getWlbUUid(AppConfig.getApplication(), "");
        return wlbUuid;
    }

    public static String getAndroidId() {
        if (androidId == null)
            androidId = WlbInfoUtils.getAndroidID(AppConfig.getApplication(), "");
        return androidId;
    }

    public static int getCpuCount() {
        if (cpuCount == 0)
            cpuCount = countCpuCores();

        return cpuCount;
    }

    public static String getBrand() {
        if (brand == null)
            brand = Build.BRAND;
        return brand;
    }

    public static int getMaxScreenSide() {
        int maxSide = 0;
        try {
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppConfig.getApplication().getSystemService(Context.WINDOW_SERVICE);
            // getRealMetrics reports the whole display, system bar areas included. For a 1080x2340
            // panel the max side is 2340 in either orientation and getMinScreenSide gives 1080;
            // any failure returns 0.
            windowManager.getDefaultDisplay().getRealMetrics(metric);
            maxSide = Math.max(metric.widthPixels, metric.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxSide;
    }

    public static int getMinScreenSide() {
        int minSide = 0;
        try {
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppConfig.getApplication().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(metric);
            minSide = Math.min(metric.widthPixels, metric.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return minSide;
    }

    public static String getImei() {
        // Like getWlbUid, IMEI and IMSI are fetched again while empty, whereas ICCID, MAC and the
        // android id keep an empty string from their first lookup.
        if (TextUtils.isEmpty(imei))
            imei = WlbInfoUtils.getIMEI(AppConfig.getApplication(), "");
        return imei;
    }

    public static String getImsi() {
        if (TextUtils.isEmpty(imsi))
            imsi = WlbInfoUtils.getIMSI(AppConfig.getApplication(), "");
        return imsi;
    }

    public static String getIccid() {
        if (iccid == null)
            iccid = WlbInfoUtils.getICCID(AppConfig.getApplication(), "");
        return iccid;
    }

    public static String getModel() {
        if (model == null)
            model = Build.MODEL;
        return model;
    }

    public static String getMac() {
        if (mac == null) {
            mac = WlbInfoUtils.getMAC(AppConfig.getApplication(), "");
        }
        return mac;
    }

    public static String getNetworkType() {
        // Stays null when no network is connected or when the active network is neither mobile nor
        // Wi-Fi.
        String netWorkType = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    // 2G subtypes fall through to the final return, while 3G and 4G return at
                    // once; any subtype not listed here, for example NETWORK_TYPE_NR, becomes
                    // "UNKNOWN".
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netWorkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        default:
                            netWorkType = "UNKNOWN";
                            break;
                    }
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    netWorkType = "WiFi";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return netWorkType;
    }

    private static int countCpuCores() {
        int result = -1;
        try {
            // listFiles returns null when the directory can't be read, and the
            // NullPointerException that follows is swallowed, giving -1. With entries cpu0 to cpu7
            // plus cpufreq and cpuidle, only the eight cpuN names pass the filter, giving 8.
            result = new File("/sys/devices/system/cpu/").listFiles(CPU_DIR_FILTER).length;
        } catch (Throwable ignored) {

        }
        return result;

    }

    private static final FileFilter CPU_DIR_FILTER = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            if (pathname == null) {
                return false;
            }
            String fileName = pathname.getName();
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }
            int length = fileName.length();
            if (!fileName.startsWith("cpu")) {
                return false;
            }
            // Every character after the cpu prefix must be a digit, which rejects names such as
            // cpufreq or cpuidle.
            for (int i = 3; i < length; ++i) {
                if (fileName.charAt(i) < '0'
                        || fileName.charAt(i) > '9') {
                    return false;
                }
            }
            return true;
        }
    };

    public static String getResolution() {
        if (resolution == null) {
            resolution = WlbDeviceUtils.getResolution(AppConfig.getApplication());
        }
        return resolution;
    }

    private static final String KEY_FIRST_GET_UID_IS_EMPTY = "key_first_get_uid_is_empty";
    private static final String KEY_FIRST_GET_UID = "key_first_get_uid";

    /**
     * 首次是否获取uid为空
     */
    public static void updateFirstGetUidFlags() {
        // KEY_FIRST_GET_UID reads as true while unset, so the empty flag can only be set on the
        // call made before that key is first written; getWlbUid may run the uid lookup itself
        // here.
        if (TextUtils.isEmpty(DeviceInfoUtils.getWlbUid()) && MmkvStore.getBool(KEY_FIRST_GET_UID, true)) {
            // 第一次uid为空
            MmkvStore.putBool(KEY_FIRST_GET_UID_IS_EMPTY, true);
        }
        // Written unconditionally, so later calls never set the empty flag, even while the uid is
        // still empty.
        MmkvStore.putBool(KEY_FIRST_GET_UID, false);
    }

    public static String getRandomUuid() {
        // A UUID's 36-character text minus its four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static int getScreenHeight() {
        int screenHeight = 0;
        try {
            // Resources metrics describe the app's display area, which can be smaller than
            // getRealScreenHeight, which reads the whole panel through getRealMetrics.
            screenHeight = AppConfig.getApplication().getApplicationContext()
                    .getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    public static boolean isYunos() {
        if (yunosChecked) {
            return isYunos;
        }
        yunosChecked = true;

        String yunosVersion = null;
        String vmName = null;
        try {

            // SystemProperties is not public API, so its static get(String) is reached by
            // reflection and invoked with a null receiver; any failure leaves both values null.
            Class systemProperties = Class.forName(SYSTEM_PROPERTIES_CLASS);

            Method methodGet = systemProperties.getMethod("get", String.class);
            yunosVersion = (String) methodGet.invoke(null, YUNOS_VERSION_PROPERTY);

            vmName = (String) methodGet.invoke(null, VM_NAME_PROPERTY);

        } catch (Throwable reflectionError) {
            reflectionError.printStackTrace();
        }

        // True when the VM name contains lemur, ignoring case, or when the version property holds
        // non-blank text.
        isYunos = (vmName != null && vmName.toLowerCase().contains("lemur"))
                || (yunosVersion != null && yunosVersion.trim().length() > 0);
        return isYunos;
    }

    public static int getScreenWidth() {
        int screenWidth = 0;
        try {
            screenWidth = AppConfig.getApplication().getApplicationContext()
                    .getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }

    public static int getRealScreenHeight() {
        int screenHeight = 0;
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppConfig.getApplication().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
            screenHeight = outMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenHeight;
    }


    public static int getRealScreenWidth() {
        int screenWidth = 0;
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppConfig.getApplication().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }

    public static int getTargetSdkVersion() {

        // A failed read leaves -1 in place, so a later call tries again and callers may receive
        // -1.
        if (targetSdkVersion == -1) {
            try {
                targetSdkVersion = AppConfig.getApplication().getApplicationInfo().targetSdkVersion;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return targetSdkVersion;
    }
}
