/*
 * Holds fixed build constants for the com.galdetix.login.qq library package: release build type,
 * debug off, version code 1 and version name 1.0.
 */
package com.galdetix.login.qq;

/**
 * 模块的构建配置常量。
 *
 */
public final class QqBuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.galdetix.login.qq";

    @Deprecated
    public static final String APPLICATION_ID = "com.galdetix.login.qq";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 1;

    public static final String FLAVOR = "";

    public static final String VERSION_NAME = "1.0";
}
