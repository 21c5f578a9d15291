package com.lib.base.util;

import android.text.TextUtils;
import android.util.Base64;

import com.lib.base.R;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding of the app server's `data` field, Base64 text outside; the key and IV are
 * the app's settings (res/values/config.xml).
 */
public class AesUtils {

    /**
     * A new Cipher is made per call, because Cipher instances are not thread-safe.
     */
    private static Cipher cipher(int mode) throws Exception {
        String key = AppConfig.getApplication().getString(R.string.app_data_aes_key);
        String iv = AppConfig.getApplication().getString(R.string.app_data_aes_iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The settings' UTF-8 bytes are used as-is. The key must encode to 16, 24 or 32 bytes and
        // the IV to 16, or init throws and the caller returns "".
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /**
     * "" for empty text or a failure.
     */
    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) return "";
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 on one line, with no line breaks inside the field value.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * "" for empty text or text that does not decrypt with the key.
     */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) return "";
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
