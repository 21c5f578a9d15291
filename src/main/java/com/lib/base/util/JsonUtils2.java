package com.lib.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson helpers sharing one Gson instance; the one-argument parsers turn any parse error into an
 * empty result.
 */
public class JsonUtils2 {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for empty or malformed json.
     */
    public static <T> T fromJson(String json, Class<T> classOf) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GSON.fromJson(json, classOf);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses with the given Gson; malformed json throws its JsonSyntaxException to the caller.
     */
    public static <T> T fromJson(Gson gson, String json, Class<T> classOf) {
        return gson.fromJson(json, classOf);
    }

    /**
     * An empty list for empty or malformed json.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> classOf) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // getParameterized builds List<classOf> at run time, so elements come back as
                // classOf rather than as Gson's default maps.
                List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, classOf).getType());
                // Gson gives null for the json "null", and the caller still gets an empty list
                // then.
                if (list != null) return list;
            } catch (Exception ignored) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * Null for empty or malformed json; values keep Gson's default types.
     */
    public static <T> Map<String, T> fromJsonMap(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // T is erased here, so Gson parses into Map<String, Object>: a number value such as 1
            // comes back as the Double 1.0.
            return GSON.fromJson(json, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
