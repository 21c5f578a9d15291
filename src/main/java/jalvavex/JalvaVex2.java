/*
 * Static entry points: init stores the application context and config and sets up log tags, and
 * the other calls read and write environment values through CoreDataStore or open the settings
 * screen. init must come first, since openEnvActivity and setDefaultEnv reach the context through
 * AppContextHolder, which throws until it is set.
 */
package jalvavex;

import app.env.util.EnvLog;

import app.env.ui.EnvSettingsFragment;

import android.content.Context;
import android.util.Log;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.JalvaVexConfig;
import com.galdetix.env.framework.FragmentContainerActivity;

import logging.LogTagHelper;

import navigation.Params;

public class JalvaVex2 {

    public static String getString(String key) {
        return CoreDataStore.getInstance().getEnv(key);
    }

    public static void openEnvActivity() {
        FragmentContainerActivity.startFragmentDefault(AppContextHolder.getContext(),
                EnvSettingsFragment.class, Params.create().getBundle());
    }

    @SuppressWarnings("unused")
    public static void init(Context applicationContext, JalvaVexConfig jalvaVexConfig) {
        // The context is stored first so that any later call going through
        // AppContextHolder.getContext finds it.
        AppContextHolder.setContext(applicationContext);
        ConfigHolder.setConfig(jalvaVexConfig);
        LogTagHelper.initTagFromPackage(applicationContext);
        EnvLog.initLogPrefix(applicationContext);
    }

    public static void putString(String key, String value) {
        try {
            CoreDataStore.getInstance().setEnv(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static void setDefaultEnv(String env) {
        try {
            // getContext throws rather than returning null when init never ran; that exception
            // lands in the catch below, which reports the missing setup only when logging is
            // enabled.
            if (AppContextHolder.getContext() != null) {
                CoreDataStore.getInstance().setDefaultEnv(env);
            }
        } catch (Exception e) {
            if (EnvLog.isLogEnabled()) {
                Log.e("JalvaVexSDK", "setDefaultEnv u should init first");
            }
        }
    }

    @SuppressWarnings("unused")
    public static void setDebug(boolean isDebug) {
        EnvLog.setDebugEnabled(isDebug);
    }
}
