/*
 * Holds one process-wide key-value store and routes string and boolean reads and writes to it. The
 * first getInstance call builds the store from the context in AppContextHolder, so that context
 * must be set beforehand or the call throws. The constructor tries the MMKV-backed service and
 * falls back to the SharedPreferences-backed one if MMKV setup fails. Read and write failures are
 * printed and swallowed rather than passed to the caller.
 */
package cache;

import android.content.Context;

import com.galdetix.env.cache.ICacheService;

import jalvavex.AppContextHolder;

public class CacheManager {
    public static volatile CacheManager INSTANCE;
    public ICacheService cacheService;

    /**
     * Catching Throwable rather than Exception means Errors raised while setting up MMKV also lead
     * to the SharedPreferences fallback.
     */
    public CacheManager(Context context) {
        try {
            cacheService = new MmkvCacheService().initialize(context);
        } catch (Throwable e) {
            e.printStackTrace();
            cacheService = new SpCacheService().initialize(context);
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both constructing one.
     */
    public static CacheManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CacheManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CacheManager(AppContextHolder.getContext());
                }
            }
        }
        return INSTANCE;
    }

    public String getString(String key, String defaultValue) {
        try {
            if (cacheService != null) {
                return cacheService.get(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives back defaultValue when the service is missing or throws.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            if (cacheService != null) {
                return cacheService.get(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public void putString(String key, String value) {
        try {
            if (cacheService != null) {
                cacheService.save(key, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            if (cacheService != null) {
                cacheService.save(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
