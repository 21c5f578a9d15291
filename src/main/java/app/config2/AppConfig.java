/*
 * Compile-time constants for this build: app code and secret, version code and name, channel,
 * build type and stamps, and test, debug and logging flags.
 */
package app.config2;

public final class AppConfig {
    /**
     * As static final strings and primitives, these are inlined into callers by the compiler, so
     * changing one requires recompiling the classes that use it.
     */
    public static final String appCode = "YOUR_APP_CODE";
    public static final String appSecret = "YOUR_APP_SECRET";
    public static final int versionCode = 10000;
    public static final String versionName = "1.0.0";
    public static final String channelName = "gf_default";
    public static final String appName = "translateCloud";
    public static final String buildType = "release";
    public static final String buildTime = "20240202_1539";
    public static final String buildCode = "000";
    public static final boolean testMode = false;
    public static final boolean debugMode = false;
    public static final boolean logEnabled = true;
    public static final String packageName = "com.translate.cloud";
    public static final String extraInfo = "";
}
