/*
 * Null-tolerant emptiness checks: a null collection or map counts as empty, the same as one with
 * no entries.
 */
package com.lib.base.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
