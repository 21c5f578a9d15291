package app.monitor.noop;

import android.content.Context;

/**
 * Settings of the no-op block monitor; init keeps them for the monitor.
 */
public class MonitorConfig {
    public static Context context;
    public static MonitorConfig config;

    /**
     * Plain static fields: a second call replaces both the context and the config.
     */
    public static void init(Context context, MonitorConfig config) {
        MonitorConfig.context = context;
        MonitorConfig.config = config;
    }
}
