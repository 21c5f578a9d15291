package com.lib.base.util;

import java.util.Map;

public class CollectionUtils {

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
