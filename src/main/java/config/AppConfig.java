package config;

/**
 * Build switches of the base library, taken from the app's build constants.
 */
public class AppConfig {
    public static final boolean DEBUG = app.config2.AppConfig.debugMode;
    public static final String APP_DIR_NAME = app.config2.AppConfig.appName;
    /**
     * An alias of DEBUG; both are fixed when the class loads.
     */
    public static final boolean debugMode = DEBUG;
}
