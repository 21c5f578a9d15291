/*
 * Static helpers that query the Android PackageManager about the running app, about other
 * installed packages by name, and about APK files on disk. Each public method returns a fallback
 * instead of throwing when given a null Context, an empty name or path, or a failed lookup: "", 0,
 * -1, false or null, depending on the method. The own-app helpers share one private lookup that
 * turns any exception into null. One static field caches the WebView package's version name across
 * calls.
 */
package com.lib.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class PackageUtils2 {

    private static final String TAG = "PackageUtils";
    private static final int INVALID_VERSION = -1;
    /**
     * Cache for getWebViewVersion; holds null until a lookup succeeds and is never reset
     * afterwards.
     */
    private static String webViewVersion;

    private PackageUtils2() {
    }

    /**
     * Returns 0 both for a null Context and when the app's own package info cannot be read.
     */
    public static int getVersionCode(Context ctx) {
        if (ctx == null) {
            return 0;
        } else {
            PackageInfo pi = getOwnPackageInfo(ctx.getApplicationContext());
            return pi != null ? pi.versionCode : 0;
        }
    }

    /**
     * Joins the package name of every installed package with commas, e.g. "a.b" and "c.d" give
     * "a.b,c.d"; returns "" for a null Context, a failed query or an empty list.
     */
    public static String getInstalledPackageNames(Context ctx) {
        if (ctx == null) {
            return "";
        } else {
            List<PackageInfo> lstPackageInfo = null;

            try {
                PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
                lstPackageInfo = packageManager.getInstalledPackages(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed getInstalledPackages call leaves the list null, so this guard covers both
            // the exception and the empty cases.
            if (lstPackageInfo != null && !lstPackageInfo.isEmpty()) {
                StringBuilder pckStringBuilder = new StringBuilder();

                for (int i = 0; i < lstPackageInfo.size(); ++i) {
                    PackageInfo packageInfo = lstPackageInfo.get(i);
                    String pckName = packageInfo.packageName;
                    pckStringBuilder.append(pckName);
                    pckStringBuilder.append(",");
                }

                String pckString = pckStringBuilder.toString();
                int length = pckString.length();
                if (length > 0) {
                    // drop the trailing comma
                    --length;
                    pckString = pckString.substring(0, length);
                }

                return pckString;
            } else {
                return "";
            }
        }
    }

    /**
     * Builds a JSON object with versionCode and versionName of the named package, e.g.
     * {"versionCode":3,"versionName":"1.2"}; any failure, including a package that is not
     * installed, yields "".
     */
    public static String getPackageInfoJson(Context context, String pckName) {
        String json = "";
        if (context != null && !TextUtils.isEmpty(pckName)) {
            try {
                PackageManager manager = context.getApplicationContext().getPackageManager();
                PackageInfo info = manager.getPackageInfo(pckName, 0);
                JSONObject package_info = new JSONObject();
                package_info.put("versionCode", info.versionCode);
                // Android's JSONObject.put removes the key when the value is null, so a package
                // without a versionName produces JSON holding only versionCode.
                package_info.put("versionName", info.versionName);
                json = package_info.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        } else {
            return json;
        }
    }

    /**
     * Reads the label of the calling app through its ApplicationInfo, using the application
     * context's PackageManager for resolution.
     */
    public static String getAppName(Context mContext) {
        if (mContext == null) {
            return "";
        } else {
            PackageManager pm = mContext.getApplicationContext().getPackageManager();
            return mContext.getApplicationContext().getApplicationInfo().loadLabel(pm).toString();
        }
    }

    private static PackageInfo getOwnPackageInfo(Context ctx) {
        return getOwnPackageInfoOrNull(ctx, 0);
    }

    /**
     * Looks up the Context's own package name through the PackageManager and returns the name from
     * the result, or "" on failure.
     */
    public static String getPackageName(Context ctx) {
        if (ctx == null) {
            return "";
        } else {
            try {
                PackageInfo info = ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                return info.packageName;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Shared by getVersionCode and getVersionName through getOwnPackageInfo; every exception
     * becomes null, so callers only test for null.
     */
    private static PackageInfo getOwnPackageInfoOrNull(Context ctx, int flags) {
        if (ctx == null) {
            return null;
        } else {
            try {
                return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), flags);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static String getWebViewVersion(Context ctx) {
        if (ctx == null) {
            return "";
        } else if (!TextUtils.isEmpty(webViewVersion)) {
            return webViewVersion;
        } else {
            try {
                String webviewPackage = "com.google.android.webview";
                // If this lookup throws, the field keeps its previous value, so the method returns
                // null until a lookup succeeds.
                webViewVersion = ctx.getPackageManager().getPackageInfo(webviewPackage, 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return webViewVersion;
        }
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        if (context != null && !TextUtils.isEmpty(apkPath)) {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // getPackageArchiveInfo parses the file without installing it and returns null when
            // the file cannot be read as a package.
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                if (appInfo != null) {
                    // resources of an uninstalled archive are only reachable once its paths are set
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                    return appInfo.loadIcon(pm);
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the named package's versionCode, or -1, the same value as INVALID_VERSION, when
     * arguments are missing or the lookup fails.
     */
    public static int getVersionCodeOf(Context context, String pckName) {
        if (context != null && !TextUtils.isEmpty(pckName)) {
            int version_code = -1;

            try {
                PackageManager manager = context.getApplicationContext().getPackageManager();
                PackageInfo info = manager.getPackageInfo(pckName, 0);
                version_code = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return version_code;
        } else {
            return -1;
        }
    }

    /**
     * Returns the app's own versionName via the shared lookup, or "" when the Context is null or
     * the info cannot be read.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        } else {
            Context app_context = context.getApplicationContext();
            PackageInfo pi = getOwnPackageInfo(app_context);
            return pi != null ? pi.versionName : "";
        }
    }

    /**
     * Returns "" when arguments are missing or the package is not found; a found package whose
     * versionName is null returns null.
     */
    public static String getVersionNameOf(Context context, String pckName) {
        if (context != null && !TextUtils.isEmpty(pckName)) {
            String version = "";

            try {
                PackageManager manager = context.getApplicationContext().getPackageManager();
                PackageInfo info = manager.getPackageInfo(pckName, 0);
                version = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return version;
        } else {
            return "";
        }
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        if (context == null || TextUtils.isEmpty(packagename)) {
            return false;
        } else {
            Context app_context = context.getApplicationContext();
            PackageManager pm = app_context.getPackageManager();

            try {
                // Only success or failure of this lookup matters; the activity data requested by
                // GET_ACTIVITIES is discarded.
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Treats a path as an APK when the PackageManager can parse its package info; parse failures
     * and exceptions both give false.
     */
    public static boolean isApkFile(Context context, String apkPath) {
        if (context != null && !TextUtils.isEmpty(apkPath)) {
            boolean is_apk = false;

            try {
                PackageManager pm = context.getApplicationContext().getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    is_apk = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return is_apk;
        } else {
            return false;
        }
    }
}
