/*
 * Reads facts about this app and other installed packages from the PackageManager: package name,
 * manifest metadata, icon, label, version code, install state and the device's Android ID. Failed
 * lookups return "", 0, null or false instead of throwing, and a null context returns the same
 * fallback. The private getPackageInfo overloads all end in one call that takes a package name and
 * flags. This app's label is kept in a static field after the first non-empty lookup.
 */
package com.zendevan.library1.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.provider.Settings;
import android.text.TextUtils;

public class PackageUtils {
    /**
     * Holds this app's label once getSelfLabel has found a non-empty one; an empty result is not
     * kept, so the next call tries again.
     */
    private static CharSequence sAppLabelCache;

    /**
     * Flags 0 asks only for basic package info, which is enough to read the version code.
     */
    private static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, 0);
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        if (context == null) {
            return null;
        }
        return getPackageInfo(context, context.getPackageName(), flags);
    }

    /**
     * Any exception, including NameNotFoundException for a package that is not installed, is
     * turned into null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the name through a PackageManager lookup rather than returning context.getPackageName()
     * directly, so a failed lookup gives "".
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    return packageInfo.packageName;
                }
            }
            return "";
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMetaData(Context context, String key) {
        if (context != null) {
            if (TextUtils.isEmpty(key)) {
                return "";
            } else {
                ApplicationInfo applicationInfo;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        // 128 is PackageManager.GET_META_DATA, which is needed for
                        // applicationInfo.metaData to be filled in.
                        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
                    } else {
                        applicationInfo = null;
                    }

                    if (applicationInfo == null) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }

                BaseBundle metaData = applicationInfo.metaData;
                // Bundle.getString returns null for a value stored as an integer, so the getInt
                // fallback turns it into text: 42 gives "42". An empty string value, or any other
                // type, gives "0".
                if (metaData != null && metaData.containsKey(key)) {
                    String value = applicationInfo.metaData.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        return value;
                    }

                    return applicationInfo.metaData.getInt(key) + "";
                }

                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Appends a fixed suffix to the package name, so com.example.app gives
     * "com.example.app.login.FileProvider".
     */
    public static String getAuthority(Context context) {
        if (context == null) {
            return "";
        } else {
            String packageName = context.getPackageName();
            StringBuilder builder = new StringBuilder();
            return builder.append(packageName).append(".login.FileProvider").toString();
        }
    }

    /**
     * Returns null for a null context or package name, or when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable icon = null;
        if (context == null) {
            return icon;
        } else {
            Context applicationContext = context.getApplicationContext();
            if (packageName != null) {
                try {
                    PackageManager packageManager = applicationContext.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    icon = applicationInfo.loadIcon(packageManager);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return icon;
        }
    }

    /**
     * Returns "" for a null context, an empty name or an unknown package. Otherwise it returns the
     * label as the PackageManager resolves it, which may be a localised string.
     */
    public static CharSequence getAppLabel(Context context, String packageName) {
        String empty = "";
        if (context == null) {
            return empty;
        } else if (TextUtils.isEmpty(packageName)) {
            return empty;
        } else {
            Context applicationContext = context.getApplicationContext();
            if (packageName != null) {
                try {
                    PackageManager packageManager = applicationContext.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    return applicationInfo.loadLabel(packageManager);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return empty;
        }
    }

    /**
     * Version code of this app, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        PackageInfo packageInfo = getPackageInfo(context.getApplicationContext());
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }

    /**
     * Version code of another package, or 0 when it is not installed or the name is empty.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = getPackageInfo(context.getApplicationContext(), packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        }
        return 0;
    }

    /**
     * Looks up this app's label once and then reuses it. If getPackageName gives "", getAppLabel
     * gives "" and nothing is stored in the cache.
     */
    public static CharSequence getSelfLabel(Context context) {
        CharSequence label;
        if (!TextUtils.isEmpty(sAppLabelCache)) {
            label = sAppLabelCache;
        } else {
            sAppLabelCache = getAppLabel(context, getPackageName(context));
            label = sAppLabelCache;
        }

        return label;
    }

    /**
     * Counts the package as installed when getPackageInfo succeeds; any exception, such as
     * NameNotFoundException, returns false. Null context or empty name also gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context != null) {
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    return false;
                }

                installed = true;
            }
        }

        return installed;
    }

    /**
     * Returns the Settings.Secure value stored under "android_id", or "" when context is null.
     */
    public static String getAndroidId(Context context) {
        String androidId;
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } else {
            androidId = "";
        }

        return androidId;
    }
}
