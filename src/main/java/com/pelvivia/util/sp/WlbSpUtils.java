/*
 * Opens a private SharedPreferences file by name and exposes only its long values through
 * IPrefAccessor. The returned accessor keeps that preferences instance.
 */
package com.pelvivia.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class WlbSpUtils {

    /**
     * The preferences file of that name.
     */
    public static IPrefAccessor getPrefAccessor(Context context, String name) {
        final SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return new IPrefAccessor() {
            @Override
            public long getLong(String key, long defaultValue) {
                return prefs.getLong(key, defaultValue);
            }

            @Override
            public void putLong(String key, long value) {
                // apply updates memory at once, so a following getLong sees the new value, but the
                // write to disk happens in the background.
                prefs.edit().putLong(key, value).apply();
            }
        };
    }
}
