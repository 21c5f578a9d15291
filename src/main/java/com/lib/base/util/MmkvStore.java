/*
 * Wraps MMKV key-value storage behind static getters and setters for primitives, strings, and
 * objects, lists and maps serialised as JSON. init must run first. Every accessor checks the
 * shared initialized flag and a non-empty key; otherwise writes are silently dropped, reads return
 * the caller's default, and containsKey returns false. Each call picks its instance by mmkvId,
 * falling back to the default MMKV instance when the id is null or empty. The shorter overloads
 * pass "" and so always use the default instance.
 */
package com.lib.base.util;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.Map;

public class MmkvStore {
    /**
     * Written only by init in this class. While it is false, every accessor here does nothing and
     * returns its default.
     */
    public static boolean initialized;

    /**
     * initialize MMKV once
     *
     * @param application application
     */
    public static void init(final Application application) {
        // Calls after the first are ignored, so an application passed later never reaches MMKV.
        if (!initialized) {
            MMKV.initialize(application);
            initialized = true;
        }
    }

    /**
     * put String for key-value
     *
     * @param mmkvId mmkvId
     * @param key    key
     * @param value  value
     */
    public static void putStringIn(String mmkvId, String key, String value) {
        if (initialized && !TextUtils.isEmpty(key)) {
            // The instance is looked up on every call rather than cached, so each call resolves
            // its own mmkvId independently.
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            mmkv.encode(key, value);
        }
    }

    /**
     * Writes to the default instance because it passes an empty mmkvId.
     */
    public static void putString(final String key, final String value) {
        putStringIn("", key, value);
    }

    /**
     * putInt(mmkvId, key, value) and putInt(key, value) differ only by arity. With two String
     * arguments and an int, the first String is taken as the mmkvId.
     */
    public static void putInt(final String mmkvId, final String key, final int value) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            mmkv.encode(key, value);
        }
    }

    public static void putInt(final String key, final int value) {
        putInt("", key, value);
    }

    /**
     * Returns defValue when the store is uninitialised, the key is empty, or MMKV holds no value
     * under that key in the chosen instance.
     */
    public static int getIntIn(final String mmkvId, final String key, final int defValue) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            return mmkv.decodeInt(key, defValue);
        }
        return defValue;
    }

    public static int getInt(final String key, final int defValue) {
        return getIntIn("", key, defValue);
    }

    /**
     * putLong("a", "b", 5L) writes key b in instance a, while putLong("b", 5L) writes key b in the
     * default instance.
     */
    public static void putLong(final String mmkvId, final String key, final long value) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            mmkv.encode(key, value);
        }
    }

    public static void putLong(final String key, final long value) {
        putLong("", key, value);
    }

    public static long getLongIn(final String mmkvId, final String key, final long defValue) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            return mmkv.decodeLong(key, defValue);
        }
        return defValue;
    }

    public static long getLong(final String key, final long defValue) {
        return getLongIn("", key, defValue);
    }

    /**
     * Uses the same guard and instance choice as the other typed setters. A value is only visible
     * to reads that pass the same mmkvId.
     */
    public static void putFloat(final String mmkvId, final String key, final float value) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            mmkv.encode(key, value);
        }
    }

    public static void putFloat(final String key, final float value) {
        putFloat("", key, value);
    }

    public static float getFloatIn(final String mmkvId, final String key, final float defValue) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            return mmkv.decodeFloat(key, defValue);
        }
        return defValue;
    }

    public static float getFloat(final String key, final float defValue) {
        return getFloatIn("", key, defValue);
    }

    public static void putDouble(final String mmkvId, final String key, final double value) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            mmkv.encode(key, value);
        }
    }

    public static void putDouble(final String key, final double value) {
        putDouble("", key, value);
    }

    public static double getDoubleIn(final String mmkvId, final String key, final double defValue) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            return mmkv.decodeDouble(key, defValue);
        }
        return defValue;
    }

    public static double getDouble(final String key, final double defValue) {
        return getDoubleIn("", key, defValue);
    }

    /**
     * Booleans follow the same guard and instance rules as the numeric setters.
     */
    public static void putBoolIn(final String mmkvId, final String key, final boolean value) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            mmkv.encode(key, value);
        }
    }

    public static void putBool(final String key, final boolean value) {
        putBoolIn("", key, value);
    }

    /**
     * 以JSON字符串存入对象
     *
     * @param mmkvId mmkvId
     * @param key    键的名字
     * @param value  对象
     */
    public static void putObjectIn(final String mmkvId, final String key, final Object value) {
        // Stores whatever string JsonUtils2.toJson returns for value. Read it back with getObject
        // using the same mmkvId and key.
        putStringIn(mmkvId, key, JsonUtils2.toJson(value));
    }

    /**
     * Returns defValue both when the key is missing and when the guard fails, so the two cases
     * cannot be told apart.
     */
    public static boolean getBoolIn(final String mmkvId, final String key, final boolean defValue) {
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            return mmkv.decodeBool(key, defValue);
        }
        return defValue;
    }

    public static boolean getBool(final String key, final boolean defValue) {
        return getBoolIn("", key, defValue);
    }

    /**
     * 取出key对应的值
     *
     * @param key     键的名字
     * @param classOf 值的类型
     * @return T
     */
    public static <T> T getObject(final String mmkvId, final String key, final Class<T> classOf) {
        // Reads with a null default, so a missing key, an empty key or an uninitialised store
        // passes null to JsonUtils2.fromJson. The result in those cases is whatever that method
        // returns for null.
        return JsonUtils2.fromJson(getStringIn(mmkvId, key, null), classOf);
    }

    /**
     * 以JSON字符串存入列表
     *
     * @param key  键的名字
     * @param data 列表
     */
    public static <T> void putList(final String mmkvId, final String key, final List<T> data) {
        // The element type is not stored with the JSON, so getList must be given the element class
        // to rebuild the items.
        putStringIn(mmkvId, key, JsonUtils2.toJson(data));
    }

    /**
     * 取出key对应的值
     *
     * @param key     键的名字
     * @param classOf 值的类型
     * @return List<T>
     */
    public static <T> List<T> getList(final String mmkvId, final String key, final Class<T> classOf) {
        // As with getObject, a missing value reaches JsonUtils2.fromJsonList as null.
        return JsonUtils2.fromJsonList(getStringIn(mmkvId, key, null), classOf);
    }

    /**
     * 以JSON字符串存入Map
     *
     * @param key  键的名字
     * @param data Map
     */
    public static <T> void putMap(final String mmkvId, final String key, final Map<String, T> data) {
        putStringIn(mmkvId, key, JsonUtils2.toJson(data));
    }

    /**
     * 取出key对应的值
     *
     * @param key 键的名字
     * @return Map<String, T>
     */
    public static <T> Map<String, T> getMap(final String mmkvId, final String key) {
        // No value class is passed, so the runtime type of the map's values is whatever
        // JsonUtils2.fromJsonMap builds. T comes only from the caller's assignment.
        return JsonUtils2.fromJsonMap(getStringIn(mmkvId, key, null));
    }

    /**
     * decode String for key-value
     *
     * @param mmkvId mmkvId
     * @param key    key
     * @param defVal defVal
     * @return value
     */
    public static String getStringIn(final String mmkvId, final String key, final String defVal) {
        // Unlike the typed getters, defVal may be null. The object, list and map readers pass null
        // here.
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            return mmkv.decodeString(key, defVal);
        }
        return defVal;
    }

    public static String getString(final String key, final String defVal) {
        return getStringIn("", key, defVal);
    }

    /**
     * remove mmkv key
     *
     * @param mmkvId mmkvId
     * @param key    key
     */
    public static void removeIn(final String mmkvId, final String key) {
        // Before init, or with an empty key, nothing is removed.
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            mmkv.removeValueForKey(key);
        }
    }

    public static void remove(final String key) {
        removeIn("", key);
    }

    /**
     * contains mmkv key
     *
     * @param mmkvId mmkvId
     * @param key    key
     * @return contains
     */
    public static boolean containsKeyIn(final String mmkvId, final String key) {
        // Returns false rather than failing when the store is uninitialised or the key is empty,
        // so false does not prove the key is absent from storage.
        if (initialized && !TextUtils.isEmpty(key)) {
            MMKV mmkv = TextUtils.isEmpty(mmkvId) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmkvId);
            return mmkv.containsKey(key);
        }
        return false;
    }

    public static boolean containsKey(final String key) {
        return MmkvStore.containsKeyIn("", key);
    }
}
