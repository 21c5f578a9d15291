/*
 * Exercises MmkvStore's static API: typed values in the default store and in named stores,
 * objects, lists and maps kept as JSON, and the defaults returned for empty keys or when the store
 * is not initialised. setUp resets the initialised flag and calls init again before every test.
 */
package com.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.base.util.MmkvStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MmkvStoreTest {

    /**
     * Plain fields only, so it round-trips through JSON by field name.
     */
    public static class Item {
        String name;
        int count;
    }

    @Before
    public void setUp() {
        MmkvStore.initialized = false;
        MmkvStore.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedValuesAreKeptPerStore() {
        MmkvStore.putString("s", "text");
        MmkvStore.putInt("i", 7);
        // A value beyond the int range, so storing it narrowed would lose it.
        MmkvStore.putLong("l", 1L << 40);
        MmkvStore.putFloat("f", 1.5f);
        MmkvStore.putDouble("d", 2.25);
        MmkvStore.putBool("b", true);
        // Same key s in the store named other; it must not overwrite the default store's value.
        MmkvStore.putStringIn("other", "s", "elsewhere");

        assertEquals("text", MmkvStore.getString("s", null));
        assertEquals(7, MmkvStore.getInt("i", 0));
        assertEquals(1L << 40, MmkvStore.getLong("l", 0));
        assertEquals(1.5f, MmkvStore.getFloat("f", 0f), 0f);
        assertEquals(2.25, MmkvStore.getDouble("d", 0), 0);
        assertTrue(MmkvStore.getBool("b", false));
        assertEquals("elsewhere", MmkvStore.getStringIn("other", "s", null));
        // Only s was written to other, so stores do not share keys.
        assertFalse(MmkvStore.containsKeyIn("other", "i"));

        MmkvStore.remove("s");
        assertFalse(MmkvStore.containsKey("s"));
        assertEquals("gone", MmkvStore.getString("s", "gone"));
    }

    @Test
    public void objectsListsAndMapsGoThroughJson() {
        Item item = new Item();
        item.name = "a";
        item.count = 3;
        MmkvStore.putObjectIn("objs", "item", item);
        Item back = MmkvStore.getObject("objs", "item", Item.class);
        assertEquals("a", back.name);
        assertEquals(3, back.count);

        MmkvStore.putList("objs", "list", Arrays.asList("x", "y"));
        assertEquals(Arrays.asList("x", "y"), MmkvStore.getList("objs", "list", String.class));
        // A missing list key gives an empty list, while a missing object gives null below.
        assertEquals(Collections.emptyList(), MmkvStore.getList("objs", "missing", String.class));

        MmkvStore.putMap("objs", "map", Collections.singletonMap("k", "v"));
        Map<String, String> map = MmkvStore.getMap("objs", "map");
        assertEquals("v", map.get("k"));
        assertNull(MmkvStore.getObject("objs", "missing", Item.class));
    }

    @Test
    public void emptyKeysAndUninitialisedStoreGiveDefaults() {
        // An empty key is not stored: reading it back gives the caller's default.
        MmkvStore.putInt("", 5);
        assertEquals(-1, MmkvStore.getInt("", -1));

        MmkvStore.putInt("kept", 5);
        // Clearing the flag makes reads fall back to defaults even for a key written before.
        MmkvStore.initialized = false;
        assertEquals(-1, MmkvStore.getInt("kept", -1));
        assertFalse(MmkvStore.containsKey("kept"));
    }
}
