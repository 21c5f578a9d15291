/*
 * Compile-time constants marking a release, non-debug build and naming a router package.
 */
package arouter;

public final class ArouterConfig {
    public static final boolean DEBUG = false;
    public static final String ARouterPackage = "com.alibaba.android.arouter";
    public static final String BUILD_TYPE = "release";
}
