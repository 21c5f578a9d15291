package com.jaltetor.commonlib.utils;

import android.util.Base64;

import com.jaltetor.commonlib.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The upgrade request's authkey (a setting in res/values/config.xml) and its data field: the
 * parameters as a JSON object, Base64-encoded.
 */
public class EncodeUtil {
    /**
     * Read once, when the class first loads, so the library's context must already be set by then.
     */
    public static final String AUTH_KEY = CommonUtil.getContext().getString(R.string.upgrade_auth_key);

    public static String dateEncode(Map<String, String> params) {
        String json = new JSONObject(params).toString();
        // NO_WRAP keeps the Base64 on one line, without the line breaks that the default flags add
        // every 76 characters.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
