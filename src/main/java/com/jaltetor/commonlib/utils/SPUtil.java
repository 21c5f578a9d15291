package com.jaltetor.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SPUtil {
    private static ConcurrentHashMap<String, SharedPreferences> sharedPreferencesMap = new ConcurrentHashMap<>();
    private static String defaultName;

    private static SharedPreferences getPreferences(String name) {
        // Returns null when there is no Application or the name is empty; every caller treats null
        // as a silent no-op.
        if (CommonUtil.getApplication() == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // The check and the put are not atomic, so two threads may both call getSharedPreferences
        // for the same name; the last put wins and later calls read whichever instance is in the
        // map.
        if (!sharedPreferencesMap.containsKey(name)) {
            SharedPreferences preferences = CommonUtil.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
            sharedPreferencesMap.put(name, preferences);
        }
        return sharedPreferencesMap.get(name);
    }

    /**
     * 获取默认存储文件的name
     *
     * @return 默认存储文件的name
     */
    private static String getDefaultName() {
        // Until setDefaultName runs, the default file is the package name followed by
        // "upgrade_sp", computed on each call; this dereferences the Application without a null
        // check.
        if (TextUtils.isEmpty(defaultName)) {
            return CommonUtil.getApplication().getPackageName() + "upgrade_sp";
        }
        return defaultName;
    }

    /**
     * 设置默认存储文件的name
     *
     * @param defaultName 默认存储文件的name
     */
    public static void setDefaultName(String defaultName) {
        // An empty name is ignored, so it neither sets the default nor counts as the one allowed
        // call.
        if (TextUtils.isEmpty(defaultName)) {
            return;
        }
        // Only the first non-empty name is kept; a later call throws in debug builds and only
        // prints the stack trace otherwise, leaving the first name in place.
        if (TextUtils.isEmpty(SPUtil.defaultName)) {
            SPUtil.defaultName = defaultName;
        } else {
            IllegalStateException t = new IllegalStateException("<setDefaultName> can only called once, otherwise <sDefaultName> will be overwritten");
            if (CommonUtil.getDebug()) {
                throw t;
            } else {
                t.printStackTrace();
            }
        }
    }

    /**
     * Any failure to resolve the resource id, including a missing Application, yields "", which
     * every caller then treats as an empty key and skips.
     */
    private static String getStringRes(int res) {
        String string = "";
        try {
            string = CommonUtil.getApplication().getString(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    private static void applyEditor(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        // apply() writes to disk asynchronously, so a failed write is not reported to the caller.
        editor.apply();
    }

    private static SharedPreferences.Editor getEditor(String name) {
        SharedPreferences preferences = getPreferences(name);
        return preferences == null ? null : preferences.edit();
    }

    /**
     * 清除默认存储文件所有的value
     */
    public static void clear() {
        clear(getDefaultName());
    }

    /**
     * 清除name存储文件所有的value
     *
     * @param name 存储文件name
     */
    public static void clear(String name) {
        // The empty check is repeated in getPreferences; returning here just skips building an
        // editor.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) {
            return;
        }
        // Clearing and applying in one editor removes every key of this file in a single write.
        editor.clear();
        applyEditor(editor);
    }

    /**
     * 判断默认存储文件是否存在key的value
     *
     * @param key 键
     * @return true：存在 false：不存在
     */
    public static boolean contains(String key) {
        return contains(getDefaultName(), key);
    }

    /**
     * 判断name存储文件是否存在key的value
     *
     * @param name 存储文件name
     * @param key  键
     * @return true：存在 false：不存在
     */
    public static boolean contains(String name, String key) {
        // An empty name or key, or no Application, reports the key as absent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences preferences = getPreferences(name);
        if (preferences == null) {
            return false;
        }
        return preferences.contains(key);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static float getValue(int key, float defaultObj) {
        return getValue(getStringRes(key), defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static float getValue(String key, float defaultObj) {
        return getValue(getDefaultName(), key, defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static float getValue(String name, int key, float defaultObj) {
        return getValue(name, getStringRes(key), defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static float getValue(String name, String key, float defaultObj) {
        // An empty name or key, or no Application, returns 0 and ignores defaultObj, so callers
        // cannot tell those cases from a stored 0.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences preferences = getPreferences(name);
        if (preferences == null) {
            return 0;
        }
        return preferences.getFloat(key, defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static int getValue(int key, int defaultObj) {
        return getValue(getStringRes(key), defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static int getValue(String key, int defaultObj) {
        return getValue(getDefaultName(), key, defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static int getValue(String name, int key, int defaultObj) {
        return getValue(name, getStringRes(key), defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static int getValue(String name, String key, int defaultObj) {
        // Like the float variant, invalid input or no Application gives 0 instead of defaultObj.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences preferences = getPreferences(name);
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt(key, defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static long getValue(int key, long defaultObj) {
        return getValue(getStringRes(key), defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static long getValue(String key, long defaultObj) {
        return getValue(getDefaultName(), key, defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static long getValue(String name, int key, long defaultObj) {
        return getValue(name, getStringRes(key), defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static long getValue(String name, String key, long defaultObj) {
        // Invalid input or no Application gives 0L instead of defaultObj.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences preferences = getPreferences(name);
        if (preferences == null) {
            return 0;
        }
        return preferences.getLong(key, defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static String getValue(int key, String defaultObj) {
        return getValue(getStringRes(key), defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static String getValue(String key, String defaultObj) {
        return getValue(getDefaultName(), key, defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static String getValue(String name, int key, String defaultObj) {
        return getValue(name, getStringRes(key), defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static String getValue(String name, String key, String defaultObj) {
        // An empty name or key returns "" rather than defaultObj, while a missing Application
        // returns defaultObj; callers that compare against their default see different results for
        // these two cases.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return "";
        }
        SharedPreferences preferences = getPreferences(name);
        if (preferences == null) {
            return defaultObj;
        }
        return preferences.getString(key, defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static boolean getValue(int key, boolean defaultObj) {
        return getValue(getStringRes(key), defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static boolean getValue(String key, boolean defaultObj) {
        return getValue(getDefaultName(), key, defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static boolean getValue(String name, int key, boolean defaultObj) {
        return getValue(name, getStringRes(key), defaultObj);
    }

    /**
     * 获取name存储文件key的value
     *
     * @param key        键
     * @param defaultObj 默认值
     * @return value
     */
    public static boolean getValue(String name, String key, boolean defaultObj) {
        // Invalid input or no Application gives false regardless of defaultObj.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences preferences = getPreferences(name);
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(key, defaultObj);
    }

    /**
     * 获取默认存储文件key的value
     *
     * @param key 键
     * @return value
     */
    public static HashMap<String, String> getMapValue(String key) {
        // The "{}" default makes a missing key parse to an empty object, so the loop adds nothing
        // and an empty map comes back; unparsable text also yields an empty map rather than an
        // exception.
        String value = getValue(key, "{}");
        HashMap<String, String> map = new HashMap<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(value);
        } catch (Exception e) {
            return map;
        }
        // 遍历jsonObject数据，添加到Map对象
        Iterator<String> iterator = jsonObject.keys();
        // Every value is read with optString, so numbers, booleans and nested objects all become
        // their string form.
        while (iterator.hasNext()) {
            String key2 = iterator.next();
            map.put(key2, jsonObject.optString(key2));
        }
        return map;
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(int key, float value) {
        setValue(getStringRes(key), value);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String key, float value) {
        setValue(getDefaultName(), key, value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, int key, float value) {
        setValue(name, getStringRes(key), value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, String key, float value) {
        // The name is not checked here; an empty name makes getEditor return null and the write is
        // dropped.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) {
            return;
        }
        editor.putFloat(key, value);
        applyEditor(editor);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(int key, int value) {
        setValue(getStringRes(key), value);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String key, int value) {
        setValue(getDefaultName(), key, value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, int key, int value) {
        setValue(name, getStringRes(key), value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) {
            return;
        }
        editor.putInt(key, value);
        applyEditor(editor);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(int key, long value) {
        setValue(getStringRes(key), value);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String key, long value) {
        setValue(getDefaultName(), key, value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, int key, long value) {
        setValue(name, getStringRes(key), value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) {
            return;
        }
        editor.putLong(key, value);
        applyEditor(editor);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(int key, String value) {
        setValue(getStringRes(key), value);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String key, String value) {
        setValue(getDefaultName(), key, value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, int key, String value) {
        setValue(name, getStringRes(key), value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, String key, String value) {
        // A null value is ignored rather than removing the key; use remove to delete an entry.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) {
            return;
        }
        // The value is stored trimmed, so reading it back may not equal what was passed; a value
        // of only spaces is stored as "".
        editor.putString(key, value.trim());
        applyEditor(editor);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(int key, boolean value) {
        setValue(getStringRes(key), value);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String key, boolean value) {
        setValue(getDefaultName(), key, value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, int key, boolean value) {
        setValue(name, getStringRes(key), value);
    }

    /**
     * 设置name存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String name, String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) {
            return;
        }
        editor.putBoolean(key, value);
        applyEditor(editor);
    }

    /**
     * 设置默认存储文件中key的value
     *
     * @param key   键
     * @param value 值
     */
    public static void setValue(String key, HashMap<String, String> value) {
        // The map is written as JSON text under the default file, which is the format getMapValue
        // parses back.
        setValue(key, new JSONObject(value).toString());
    }

    /**
     * 删除默认存储文件中key的数据及数据值
     *
     * @param key 键
     */
    public static void remove(String key) {
        remove(getDefaultName(), key);
    }

    /**
     * 删除name存储文件中key的数据及数据值
     *
     * @param key 键
     */
    public static void remove(String name, String key) {
        // An empty name or key makes this a no-op instead of touching any file.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) {
            return;
        }
        editor.remove(key);
        applyEditor(editor);
    }
}
