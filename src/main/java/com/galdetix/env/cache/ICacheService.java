/*
 * Declares a store of string and boolean entries keyed by string; each get takes a default value.
 */
package com.galdetix.env.cache;

import android.content.Context;

/**
 * Key-value store behind CacheManager.
 */
public interface ICacheService {
    ICacheService initialize(Context context);

    String get(String key, String defaultValue);

    void save(String key, String value);

    boolean get(String key, boolean defaultValue);

    void save(String key, boolean value);
}
