/*
 * Build constants for this library: a release, non-debug build with its package name, version code
 * and version name.
 */
package jalvavex;

public final class EnvConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.galdetix.env";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.galdetix.env";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10102;
    public static final String CHANNEL = "";
    public static final String VERSION_NAME = "1.1.2";
}
