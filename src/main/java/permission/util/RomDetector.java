/*
 * Identifies the device's ROM vendor and version once and caches both in static fields. isRomBrand
 * fills the cache on first use. It reads vendor version properties through a getprop subprocess in
 * a fixed order, then checks the display id, and finally falls back to the manufacturer name.
 * Later calls only do a substring test against the cached brand. The is* helpers wrap isRomBrand,
 * and getRomBrand and getRomVersion call it with an empty string just to trigger detection.
 */
package permission.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RomDetector {

    private static final String TAG = "RomUtil";

    /**
     * isRomBrand fills romBrand and romVersion together; a non-null romBrand means detection has
     * already run.
     */
    private static String romBrand;
    private static String romVersion;
    /**
     * containsUiVersion caches this only when the property returned text.
     */
    private static String uiVersion;

    private static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";
    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";
    private static final String OPPO_VERSION_PROP = "ro.build.version.opporom";
    private static final String VIVO_VERSION_PROP = "ro.vivo.os.version";
    private static final String SMARTISAN_VERSION_PROP = "ro.smartisan.version";
    private static final String GIONEE_VERSION_PROP = "ro.gn.sv.version";
    private static final String DISPLAY_ID_PROP = "ro.build.display.id";
    private static final String LETV_VERSION_PROP = "ro.letv.release.version";
    private static final String LENOVO_VERSION_PROP = "ro.lenovo.lvp.version";
    private static final String GIONEE_ROM_VERSION_PROP = "ro.gn.gnromvernumber";
    private static final String UI_VERSION_PROP = "ro.build.uiversion";


    public static final String HUAWEI_BRAND = "HUAWEI";

    public static final String MEIZU_BRAND = "MEIZU";
    public static final String XIAOMI_BRAND = "XIAOMI";
    public static final String QIKU_BRAND = "QIKU";
    public static final String SAMSUNG_BRAND = "SAMSUNG";
    public static final String OPPO_BRAND = "OPPO";
    public static final String VIVO_BRAND = "VIVO";
    public static final String SMARTISAN_BRAND = "SMARTISAN";
    public static final String GIONEE_BRAND = "GIONEE";
    public static final String ONEPLUS_BRAND = "ONEPLUS";
    public static final String SONY_BRAND = "SONY";
    public static final String LETV_BRAND = "LETV";
    public static final String ZTE_BRAND = "ZTE";
    public static final String LENOVO_BRAND = "LENOVO";
    public static final String YULONG_BRAND = "YULONG";
    public static final String LG_BRAND = "LG";

    public static boolean isHuawei() {
        return isRomBrand(HUAWEI_BRAND);
    }

    public static boolean isMeizu() {
        return isRomBrand(MEIZU_BRAND);
    }

    public static boolean isXiaomi() {
        return isRomBrand(XIAOMI_BRAND);
    }

    public static boolean isOppo() {
        return isRomBrand(OPPO_BRAND);
    }

    public static boolean isQikuOr360() {
        // True if the cached brand contains either the QIKU_BRAND constant or the literal "360".
        return isRomBrand(QIKU_BRAND) || isRomBrand("360");
    }

    public static boolean isSamsung() {
        return isRomBrand(SAMSUNG_BRAND);
    }

    public static boolean isVivo() {
        return isRomBrand(VIVO_BRAND);
    }

    public static boolean isSmartisan() {
        return isRomBrand(SMARTISAN_BRAND);
    }

    public static boolean isGionee() {
        return isRomBrand(GIONEE_BRAND);
    }

    public static boolean isOnePlus() {
        return isRomBrand(ONEPLUS_BRAND);
    }

    public static boolean isSony() {
        return isRomBrand(SONY_BRAND);
    }

    public static boolean isLetv() {
        return isRomBrand(LETV_BRAND);
    }

    public static boolean isZte() {
        return isRomBrand(ZTE_BRAND);
    }


    public static boolean isLenovo() {
        return isRomBrand(LENOVO_BRAND);
    }


    public static boolean isYulong() {
        return isRomBrand(YULONG_BRAND);
    }


    public static boolean isLg() {
        return isRomBrand(LG_BRAND);
    }

    public static boolean isQihoo360Ui() {
        return containsUiVersion("360UI");
    }


    /**
     * 检查ROM品牌是否是给定品牌
     */
    public static boolean isRomBrand(String brand) {
        // Matching uses contains, not equality, so any brand string that includes the argument
        // matches, and an empty argument always matches.
        if (romBrand != null) {
            return romBrand.contains(brand);
        }

        // Each condition stores the property value in romVersion before testing it, so the version
        // kept comes from the branch that wins. The first non-empty property decides the brand,
        // and later properties are not queried.
        if (!TextUtils.isEmpty(romVersion = getSystemProperty(MIUI_VERSION_PROP))) {
            romBrand = XIAOMI_BRAND;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(EMUI_VERSION_PROP))) {
            romBrand = HUAWEI_BRAND;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(OPPO_VERSION_PROP))) {
            romBrand = OPPO_BRAND;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(VIVO_VERSION_PROP))) {
            romBrand = VIVO_BRAND;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty(SMARTISAN_VERSION_PROP))) {
            romBrand = SMARTISAN_BRAND;
        } else if ((romVersion = Build.DISPLAY).toUpperCase().contains(MEIZU_BRAND)) {
            romBrand = MEIZU_BRAND;
        } else {
            // Nothing matched, so the version becomes "unknown" and the brand is the upper-cased
            // manufacturer. For example "Abc" gives "ABC", and then both isRomBrand("ABC") and
            // isRomBrand("AB") are true.
            romVersion = "unknown";
            romBrand = Build.MANUFACTURER.toUpperCase();
        }

        return romBrand.contains(brand);
    }

    public static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and reads only the first line of its output; any
            // exception prints its stack trace and returns null.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The reader is closed even when reading failed, and a close error is only printed.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * 查看是否包含uiVersion字串
     */
    private static boolean containsUiVersion(String version) {
        // An empty cached value triggers a fresh getprop on every call, so only a non-empty result
        // is reused.
        if (TextUtils.isEmpty(uiVersion)) {
            uiVersion = getSystemProperty(UI_VERSION_PROP);
        }
        return !TextUtils.isEmpty(uiVersion) && uiVersion.contains(version);
    }

    /**
     * 获取ROM 品牌
     */
    public static String getRomBrand() {
        if (romBrand == null) {
            // The empty argument always matches, so this call only runs detection and fills the
            // cache.
            isRomBrand("");
        }
        return romBrand;
    }

    /**
     * 获取ROM 版本号
     */
    public static String getRomVersion() {
        // Detection always leaves romVersion as the winning property value, Build.DISPLAY, or
        // "unknown".
        if (romVersion == null) {
            isRomBrand("");
        }
        return romVersion;
    }


}
