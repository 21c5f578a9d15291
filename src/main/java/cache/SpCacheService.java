/*
 * Stores string and boolean values in a private SharedPreferences file named by PREF_NAME.
 * initialize opens the file and keeps one editor that every save reuses. With a null context both
 * stay null, so reads return the given default and writes are skipped.
 */
package cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.galdetix.env.cache.ICacheService;

public class SpCacheService implements ICacheService {

    public static final String PREF_NAME = "env_pref";

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * The lint suppression covers creating the editor here without committing it; each save
     * applies its own change later.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public SpCacheService initialize(Context context) {
        if (context != null) {
            preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
        return this;
    }

    @Override
    public String get(String key, String defaultValue) {
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void save(String key, String value) {
        if (editor != null) {
            applyEditor(editor.putString(key, value));
        }
    }

    @Override
    public boolean get(String key, boolean defaultValue) {
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void save(String key, boolean value) {
        if (editor != null) {
            applyEditor(editor.putBoolean(key, value));
        }
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so the
     * caller does not block.
     */
    private void applyEditor(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        editor.apply();
    }

}
