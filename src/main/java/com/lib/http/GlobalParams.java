/*
 * Keeps a lazily created static map of extra params that callers add to or remove from by key, and
 * builds common request params and JSON bodies. buildCommonParams gathers app, device and user
 * identity values plus a timestamp into a new map on each call. encodeJson and mapToJson serialize
 * a JsonObject or a string map; with encrypt set, they wrap the output of AesUtils.encrypt in a
 * one-field data object.
 */
package com.lib.http;

import app.service.ServiceProvider;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.lib.base.util.AesUtils;
import com.lib.base.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class GlobalParams {

    public static final String SCAN_TICKET = "Scan-Ticket";
    /**
     * Created on first use by putGlobalParam, putAllGlobalParams or getGlobalParams, and null
     * until then, which removeGlobalParam tolerates.
     */
    private static Map<String, String> globalParams;

    public static void putGlobalParam(String key, String value) {
        // A null or empty key is dropped silently, while a null value is still stored for a valid
        // key.
        if (!TextUtils.isEmpty(key)) {
            if (globalParams == null) {
                globalParams = new HashMap<>();
            }
            globalParams.put(key, value);
        }
    }

    public static void putAllGlobalParams(Map<String, String> params) {
        if (globalParams == null) {
            globalParams = new HashMap<>();
        }
        // A null params map is ignored, but the backing map still gets created.
        if (params != null) {
            globalParams.putAll(params);
        }
    }

    /**
     * http协议全局公参
     *
     * @return Map
     */
    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("", "1");
        params.put("", String.valueOf(Build.VERSION.SDK_INT));
        params.put("", Build.VERSION.RELEASE);
        params.put("appVerCode", String.valueOf(AppConfig.getVersionCode()));
        params.put("appVerName", AppConfig.getAppKey());
        params.put("channel", AppConfig.getChannelName());
        params.put("packageName", AppConfig.getPackageName());
        // Prefers the statistics service uid; when that is null or empty, it falls back to the
        // account service device uid.
        String uid = ServiceProvider.getStatisticsService().get50Uid();
        if (TextUtils.isEmpty(uid)) {
            params.put("uid", ServiceProvider.getAccountService().getDeviceUid());
        } else {
            params.put("uid", uid);
        }
        params.put("nouid", String.valueOf(ServiceProvider.getStatisticsService().getFirstGetUidIsEmpty()));
        // Milliseconds since the epoch, read when the params are built, so every call gives a
        // fresh value.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /**
     * JsonObject 转String
     */
    public static String encodeJson(JsonObject json, boolean encrypt) {
        // A null json yields the empty string rather than null.
        String body = "";
        if (json != null) {
            if (encrypt) {
                // The whole JSON text is encrypted and sent as a single-field object whose data
                // property holds the ciphertext.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("data", AesUtils.encrypt(json.toString()));
                body = jsonObject.toString();
            } else {
                body = json.toString();
            }
        }
        return body;
    }

    /**
     * Params that go on every request's url; the app sets none, its common params travel in the
     * body or the query (buildCommonParams).
     */
    public static Map<String, String> getUrlParams() {
        // A new HashMap on each call, so a caller can add to it without touching any shared state.
        return new HashMap<>();
    }

    public static Map<String, String> getGlobalParams() {
        if (globalParams == null) {
            globalParams = new HashMap<>();
        }
        // Returns the live map, not a copy, so changes made by the caller reach every later
        // reader.
        return globalParams;
    }

    /**
     * map转JsonObject
     *
     * @return String
     */
    public static String mapToJson(Map<String, String> map, boolean encrypt) {
        String body = "";
        if (map != null) {
            JsonObject json = new JsonObject();
            // Each value becomes a JSON string property, and a null value is added as JSON null.
            for (String key : map.keySet()) {
                json.addProperty(key, map.get(key));
            }
            // A null map gives the empty string, while an empty map gives {} or its encrypted
            // wrapper.
            body = encodeJson(json, encrypt);
        }
        return body;
    }

    public static void removeGlobalParam(String key) {
        if (globalParams != null) {
            globalParams.remove(key);
        }
    }


}
