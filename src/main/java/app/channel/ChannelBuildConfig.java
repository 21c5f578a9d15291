/*
 * Fixed release-build constants for the channel helper library: debug off, empty flavor, version
 * name and code.
 */
package app.channel;

public final class ChannelBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.leon.channel.helper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String VERSION_NAME = "1.0";
  public static final int VERSION_CODE = 1;
}
