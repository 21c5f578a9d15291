/*
 * Compile-time build constants: a non-debug release build, version 1.0 with code 1, an empty
 * flavor, and a package-name string.
 */
package app.config;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean DEBUG = false;
    public static final String SHELL_GSON_PACKAGE = "com.galdetix.shell.gson";
}
