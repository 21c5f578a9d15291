package com.jaltetor.upgradecore.utils;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import apkwriter.ApkInfoWriter;
import apkwriter.ChannelWriter;

/**
 * Reads the upgrade's info written into an APK by apkwriter.ApkInfoWriter.
 */
public class ApkExtraInfoUtil {

    public static class Reader {
        /** The value of key, or null when the APK has none. */
        public static String readValue(File apk, String key) {
            // Maps block ids to raw bytes. The info block holds UTF-8 JSON.
            Map<Integer, byte[]> pairs = ChannelWriter.readPairs(apk);
            byte[] info = pairs == null ? null : pairs.get(ApkInfoWriter.INFO_BLOCK_ID);
            try {
                // Null for a missing key. Unreadable JSON also gives null instead of throwing.
                return info == null ? null : new JSONObject(new String(info, StandardCharsets.UTF_8)).optString(key, null);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
