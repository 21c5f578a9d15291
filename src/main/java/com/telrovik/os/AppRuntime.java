package com.telrovik.os;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class AppRuntime {
    private static final String TAG = "MRuntime";

    private static Application application;

    public static boolean debuggable;

    /**
     * The same application as a Context, for Kotlin callers (AppRuntime.context); set with it.
     */
    public static Context context;

    @SuppressLint("CONTEXT_LEAK")
    public static Application getApplication() {
        if (application == null) {
            // Falls back to a bare Application when setApplication has not run; it is not attached
            // to a base context, so resource lookups through it will fail.
            application = new Application();
        }
        return application;
    }

    @SuppressLint("CONTEXT_LEAK")
    public static Context getContext() {
        return getApplication();
    }

    /**
     * 应用运行时注入应用实例 {@link Application}
     *
     * @param app Application实例
     */
    public static void setApplication(Application app) {
        // Must run before AppConfig is loaded, because AppConfig's static fields read resources
        // through this context.
        application = app;
        context = app;
    }

}
