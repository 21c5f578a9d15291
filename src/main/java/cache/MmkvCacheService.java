/*
 * Stores string and boolean values in the default MMKV instance. initialize must run first; until
 * it sets mmkv, reads return the given default and writes are dropped.
 */
package cache;

import android.content.Context;

import com.galdetix.env.cache.ICacheService;
import com.tencent.mmkv.MMKV;

public class MmkvCacheService implements ICacheService {

    public MMKV mmkv;

    @Override
    public MmkvCacheService initialize(Context context) {
        // MMKV needs this global setup before defaultMMKV can be obtained; returning this lets the
        // caller construct and initialize in one expression.
        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV();
        return this;
    }

    @Override
    public String get(String key, String defaultValue) {
        if (mmkv != null) {
            return mmkv.decodeString(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void save(String key, String value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    @Override
    public boolean get(String key, boolean defaultValue) {
        if (mmkv != null) {
            return mmkv.decodeBool(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void save(String key, boolean value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }
}
