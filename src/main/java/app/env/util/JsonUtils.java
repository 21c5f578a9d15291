/*
 * Wraps Gson and org.json. Parsing goes through plainGson and returns null on failure. Serializing
 * goes through gson, which drops excluded classes and fields. Some toJson overloads return an
 * empty object or array on error, while others let the exception through.
 */
package app.env.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * The exclusion strategy only affects output from this instance. The fromJson methods use
     * plainGson, so excluded fields are still read when parsing.
     */
    public static Gson gson =
            new GsonBuilder()
                    .setExclusionStrategies(new ExposeExclusionStrategy())
                    .create();

    public static Gson plainGson = new Gson();

    public static class ExposeExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // 如果类名以Collect开头禁止引用
            String className = clazz.getSimpleName();
            // Matches on the simple name, so any class whose name starts with "Collect" is
            // dropped, whatever its package.
            return className.startsWith("Collect");
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            // Skips only fields marked @Expose with serialize=false. Fields without @Expose are
            // kept.
            return expose != null && !expose.serialize();
        }
    }

    public static <K> K fromJson(String json, Class<K> clazz) {
        try {
            return plainGson.fromJson(json, clazz);
        } catch (Exception e) {
            // Malformed JSON or a type mismatch gives null, so callers must check for null.
            e.printStackTrace();
        }
        return null;
    }

    public static <K> K fromJson(String json, Type type) {
        try {
            return plainGson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no catch: serialization exceptions reach the caller, unlike toJson(Object).
     */
    public static String toJson(Serializable obj) {
        return gson.toJson(obj);
    }

    public static String toJson(Object obj) {
        try {
            return gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialization failure yields an empty JSON object string.
            return "{}";
        }
    }

    public static JSONObject toJsonObject(String json) {
        try {
           return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid or null input yields an empty JSONObject, never null.
            return new JSONObject();
        }
    }

    public static String toJson(List list) {
        // Has no catch, unlike toJson2, which falls back to "[]".
        return gson.toJson(list);
    }

    public static String toJson2(List<? extends Serializable> list) {
        try {
            return gson.toJson(list);
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }
}
