/*
 * Compile-time settings for a non-debug release build, with empty flavor and branch and version
 * code one.
 */
package app.build;

public final class BuildConstants {
  public static final boolean debug = false;

  public static final String applicationId = "com.market2345.relinker";

  public static final String buildType = "release";

  public static final String flavor = "";

  public static final String branch = "";

  public static final int versionCode = 1;
}
