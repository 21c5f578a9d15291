package app.monitor.noop;

import android.content.Context;
import android.util.Log;

public final class NoOpBlockCanary {
    private static final String TAG = "BlockCanary-no-op";
    private static NoOpBlockCanary instance;

    private NoOpBlockCanary() {
    }

    /**
     * The null check is repeated inside the class lock so that two threads racing past the first
     * check do not each create an instance.
     */
    public static NoOpBlockCanary getInstance() {
        if (instance == null) {
            synchronized (NoOpBlockCanary.class) {
                if (instance == null) {
                    instance = new NoOpBlockCanary();
                }
            }
        }
        return instance;
    }

    public static NoOpBlockCanary install(Context context, MonitorConfig config) {
        MonitorConfig.init(context, config);
        return getInstance();
    }

    public void recordStartTime() {
        Log.i(TAG, "recordStartTime");
    }

    public void upload() {
        Log.i(TAG, "upload");
    }

    /**
     * Always reports enabled, even though no monitoring runs.
     */
    public boolean isMonitorEnabled() {
        return true;
    }

    public void start() {
        Log.i(TAG, "start");
    }

    public void stop() {
        Log.i(TAG, "stop");
    }
}
