package com.zendevan.library1.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ListDuplicateUtils {
    /**
     * A new list without repeats, in first-seen order.
     */
    public static <T> List<T> removeDuplicate(List<T> list) {
        // Relies on equals and hashCode of T; null input gives a new empty list.
        return list == null ? new ArrayList<>() : new ArrayList<>(new LinkedHashSet<>(list));
    }
}
