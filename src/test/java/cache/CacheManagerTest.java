/*
 * Checks that CacheManager stores through MMKV when given a context, so values written by one
 * manager are read by a later one. It also checks SpCacheService on its own and the manager's
 * fallback to SharedPreferences when there is no context.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void valuesOutliveTheManagerAndSharedPreferencesAreTheFallback() {
        Context app = RuntimeEnvironment.getApplication();
        CacheManager first = new CacheManager(app);
        // cacheService is read directly to confirm MMKV is chosen when a context is given.
        assertTrue(first.cacheService instanceof MmkvCacheService);
        first.putString("k", "v");
        first.putBoolean("b", true);
        CacheManager second = new CacheManager(app);
        // A second manager reads the first one's values, so they live in the shared store rather
        // than in the manager object.
        assertEquals("v", second.getString("k", ""));
        assertTrue(second.getBoolean("b", false));

        SpCacheService sp = new SpCacheService().initialize(app);
        sp.save("k", "sp");
        sp.save("b", true);
        // SpCacheService writes to the preferences file named by PREF_NAME, read here straight
        // from the platform API.
        assertEquals("sp", app.getSharedPreferences(SpCacheService.PREF_NAME, Context.MODE_PRIVATE).getString("k", null));
        // A fresh SpCacheService instance reads back the boolean, confirming it was stored in that
        // file.
        assertTrue(new SpCacheService().initialize(app).get("b", false));

        // without a context MMKV can't start: the manager falls back to SharedPreferences,
        // which then skips writes and answers the defaults
        CacheManager none = new CacheManager(null);
        assertTrue(none.cacheService instanceof SpCacheService);
        none.putString("k", "x");
        assertEquals("d", none.getString("k", "d"));
    }
}
