/*
 * Builds per-app logging tags from the package name and looks them up as system properties.
 * initTagFromPackage must run first; until packageTag is set, prefixedTag yields an empty tag.
 */
package logging;

import app.env.util.DeviceUtils;
import app.env.util.PackageNameUtils;

import android.content.Context;
import android.text.TextUtils;

public class LogTagHelper {
    public static final String TAG_PREFIX = "log.tag.";
    public static String packageTag;

    public static String prefixedTag(String targetTag) {
        if (TextUtils.isEmpty(packageTag) || TextUtils.isEmpty(targetTag)) {
            return "";
        }
        return packageTag + "." + targetTag;
    }

    public static void initTagFromPackage(Context context) {
        String packageName = PackageNameUtils.getPackageName(context);
        if (!TextUtils.isEmpty(packageName)) {
            packageTag = packageName.replace(".", "_");
        }
    }

    public static String getLogTag(String targetTag) {
        if (TextUtils.isEmpty(targetTag)) {
            return "";
        }
        // For package com.example.app and tag net, the property read is
        // log.tag.com_example_app.net, because the dots in the package name were replaced with
        // underscores.
        return DeviceUtils.getSystemProperty(TAG_PREFIX + prefixedTag(targetTag), "");
    }
}
