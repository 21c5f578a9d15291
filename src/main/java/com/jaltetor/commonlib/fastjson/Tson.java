/*
 * Serializes any object to JSON through one Gson instance shared by every call.
 */
package com.jaltetor.commonlib.fastjson;

import com.google.gson.Gson;

public class Tson {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
