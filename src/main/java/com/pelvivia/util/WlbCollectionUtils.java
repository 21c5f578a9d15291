/*
 * Null-safe emptiness checks for lists and maps. "Valid" means non-null with at least one element,
 * and each isNotValid is its exact negation.
 */
package com.pelvivia.util;

import java.util.List;
import java.util.Map;

/**
 * 简单的集合判空类
 */
public class WlbCollectionUtils {

    public static boolean isNotValid(List<?> lst) {

        return !isValid(lst);
    }

    public static boolean isValid(List<?> lst) {

        return lst != null && lst.size() > 0;
    }

    public static boolean isNotValid(Map<?, ?> map) {

        return !isValid(map);
    }

    public static boolean isValid(Map<?, ?> map) {

        return map != null && map.size() > 0;
    }
}
