/*
 * Binds a ResponseBody to the requested type with Gson. When the stored debug flag is on and the
 * top-level JSON has a data field, that field is reduced to a string, parsed as an object and
 * rebuilt together with code and message before binding. Otherwise the raw text is bound directly.
 * The flag lives in MmkvStore under the debug namespace.
 */
package com.lib.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.lib.base.util.AesUtils;
import com.lib.base.util.JsonUtils2;
import com.lib.base.util.MmkvStore;
import com.lib.http.exception.ConvertException;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson的转化器实现
 */
public class GsonConverter implements Converter {

    private Gson gson;
    private boolean encrypted;

    public GsonConverter(Gson gson, boolean encrypted) {
        this.gson = gson;
        this.encrypted = encrypted;
    }

    public static void initDebugFlag(boolean on) {
        // The default is written only when no value is stored yet; once stored, a value set
        // through setDebugFlag survives later calls and restarts.
        boolean flagStored = MmkvStore.containsKeyIn("debug", "key_debug_use_a");
        if (!flagStored) {
            setDebugFlag(on);
        }
    }

    public static void setDebugFlag(boolean on) {
        MmkvStore.putBoolIn("debug", "key_debug_use_a", on);
    }

    public static boolean isDebugFlag() {
        // Reads true when nothing has been stored yet.
        return MmkvStore.getBoolIn("debug", "key_debug_use_a", true);
    }

    @Override
    public <T> T convert(ResponseBody body, Type type) throws ConvertException {
        String json = null;
        try {
            json = body.string();
            if (isDebugFlag()) {
                JsonObject object = JsonUtils2.fromJson(gson, json, JsonObject.class);
                if (object != null && object.has("data")) {
                    JsonElement jsonElement = object.get("data");
                    String str = "";
                    if (jsonElement != null) {
                        // An object data field is re-serialized; any other element, such as a JSON
                        // string, is read as its string value, e.g. "data":"abc" gives abc.
                        if (jsonElement.isJsonObject()) {
                            str = jsonElement.toString();
                        } else {
                            str = jsonElement.getAsString();
                        }
                    }
                    if (!encrypted) {
                        str = AesUtils.decrypt(str);
                    }
                    // The envelope is rebuilt with code, message and the parsed data, so the
                    // target type binds to the same shape as a plain reply.
                    JsonObject data = new JsonObject();
                    data.addProperty("code", object.get("code").getAsInt());
                    data.addProperty("message", object.get("message").getAsString());
                    data.add("data", JsonUtils2.fromJson(gson, str, JsonObject.class));
                    return gson.fromJson(data, type);
                }
            }
            return gson.fromJson(json, type);
        } catch (IOException e) {
            // A read failure carries no response text.
            throw new ConvertException("操作失败，请稍后重试");
        } catch (JsonSyntaxException e) {
            ConvertException convertException = new ConvertException("操作失败，请稍后重试");
            // A parse failure keeps the raw body text on the exception for inspection.
            convertException.setResponse(json);
            throw convertException;
        }
    }
}
