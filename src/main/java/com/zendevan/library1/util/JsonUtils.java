/*
 * Wraps Gson and org.json so that parse and read errors are printed and turned into null or a
 * default value instead of being thrown. toJsonObject and toObj parse text, toJson serialises
 * objects, and the getters read single fields from an object that is already parsed. Each call
 * creates its own Gson or JsonParser, so no parser state is shared between calls.
 */
package com.zendevan.library1.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Returns null when json is not valid JSON or its top level is not an object, for example
     * "[1,2]".
     */
    public static JsonObject toJsonObject(String json) {
        JsonObject object = null;

        try {
            JsonElement element = (new JsonParser()).parse(json);
            object = element.getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    public static String toJson(Object obj) {
        String json = null;

        try {
            json = (new Gson()).toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * defaultValue is kept when the object is null, the key is missing or getAsString throws, for
     * example for a nested object or array value.
     */
    public static String getString(JsonObject jsonObject, String key, String defaultValue) {
        String result = defaultValue;
        if (jsonObject == null) {
            result = defaultValue;
        } else {
            try {
                JsonElement element = jsonObject.get(key);
                if (element != null) {
                    // Primitive numbers and booleans are returned as text, so 12 gives "12" and
                    // true gives "true".
                    result = element.getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = defaultValue;
            }
        }

        return result;
    }

    /**
     * Reads the value the same way as the three-argument form, but uses null as the default.
     */
    public static String getString(JsonObject jsonObject, String key) {
        String result = null;
        if (jsonObject == null) {
            return result;
        } else {
            try {
                JsonElement element = jsonObject.get(key);
                if (element != null) {
                    result = element.getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }
    }

    /**
     * Returns 0 for a null object, a missing key or a value that cannot be read as an int. A
     * numeric string is parsed, so "7" gives 7.
     */
    public static int getIntValue(JsonObject jsonObject, String key) {
        int result = 0;
        if (jsonObject == null) {
            return result;
        } else {
            try {
                JsonElement element = jsonObject.get(key);
                if (element != null) {
                    result = element.getAsInt();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }
    }

    /**
     * Same reading as the two-argument form, but every failure case returns defaultValue instead
     * of 0.
     */
    public static int getIntValue(JsonObject jsonObject, String key, int defaultValue) {
        int result = defaultValue;
        if (jsonObject == null) {
            result = defaultValue;
        } else {
            try {
                JsonElement element = jsonObject.get(key);
                if (element != null) {
                    result = element.getAsInt();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = defaultValue;
            }
        }

        return result;
    }

    /**
     * Reads from an org.json object rather than a Gson one; the has() check makes a missing key
     * return null without going through the exception path.
     */
    public static String getString(JSONObject jsonObject, String key) {
        String result = null;
        if (jsonObject == null) {
            return result;
        } else {
            if (jsonObject.has(key)) {
                try {
                    result = jsonObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    /**
     * Returns null on malformed JSON or when the JSON does not fit clazz.
     */
    public static <T> T toObj(String json, Class<T> clazz) {
        T result = null;

        try {
            result = (new Gson()).fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Use this form for generic types such as a TypeToken type for List<String>. T is inferred
     * from the assignment, so a mismatched target type fails only when the value is used.
     */
    public static <T> T toObj(String json, Type type) {
        T result = null;

        try {
            result = (new Gson()).fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
