package app;

/**
 * The app's profile switches, taken from its build constants.
 */
public final class AppProfile {
    /**
     * Copied once when this class loads; later changes to debugMode aren't seen.
     */
    public static final boolean LOG_DEBUG = app.config2.AppConfig.debugMode;
}
