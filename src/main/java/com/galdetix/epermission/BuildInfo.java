/*
 * Fixed build constants for this library: package name, release build type, empty flavor, and
 * version name and code.
 */
package com.galdetix.epermission;

public final class BuildInfo {
    public static final boolean debug = false;
    public static final String packageName = "com.galdetix.epermission";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final String versionName = "2.4.5";
    public static final int versionCode = 20405;
}
