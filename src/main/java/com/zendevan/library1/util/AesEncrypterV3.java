/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the static KEY and
 * IV, which must be set before either public method is called. encrypt turns the text into UTF-8
 * bytes, encrypts them and returns Base64 without line breaks; decrypt undoes those steps in
 * reverse. Key and IV strings are fitted to 16 characters, giving 16-byte AES-128 keys when the
 * characters are ASCII. Failures are printed and turned into null rather than thrown, while empty
 * input returns "".
 */
package com.zendevan.library1.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncrypterV3 {
    private static final String ALGORITHM_NAME = "AES";
    private static final String CipherMode = "AES/CBC/PKCS5Padding";
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Shared by all callers and read again on every public call, so assigning them changes the
     * behaviour of every later encrypt and decrypt.
     */
    public static String IV = "";
    public static String KEY = "";

    /**
     * Builds the 16-byte CBC initialisation vector from iv. For example, "abc" becomes
     * "abc0000000000000" and a 20-character value keeps its first 16 characters.
     */
    private static IvParameterSpec createIV(String iv) {
        String value;
        if (iv == null) {
            value = "";
        } else {
            value = iv;
        }

        // pad with '0' or cut to exactly 16 characters
        StringBuffer buffer = new StringBuffer(16);
        buffer.append(value);

        while(buffer.length() < 16) {
            buffer.append("0");
        }

        if (buffer.length() > 16) {
            buffer.setLength(16);
        }

        byte[] bytes = null;

        try {
            bytes = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(bytes);
    }

    /**
     * Fitted the same way as createIV. For example, "secret" becomes "secret0000000000", 16 bytes,
     * so the cipher runs as AES-128.
     */
    private static SecretKeySpec createKey(String key) {
        String value;
        if (key == null) {
            value = "";
        } else {
            value = key;
        }

        // pad with '0' or cut to exactly 16 characters
        StringBuffer buffer = new StringBuffer(16);
        buffer.append(value);

        while(buffer.length() < 16) {
            buffer.append("0");
        }

        if (buffer.length() > 16) {
            buffer.setLength(16);
        }

        byte[] bytes = null;

        try {
            bytes = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Returns null when data is null, key or iv is empty, or the cipher throws, for example on bad
     * padding after decrypting with the wrong key.
     */
    private static byte[] decrypt(byte[] data, String key, String iv) {
        byte[] result;
        if (data != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
            try {
                SecretKeySpec keySpec = createKey(key);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = createIV(iv);
                // 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, keySpec, ivSpec);
                result = cipher.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    private static byte[] encrypt(byte[] data, String key, String iv) {
        byte[] result;
        if (data != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
            try {
                SecretKeySpec keySpec = createKey(key);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = createIV(iv);
                // 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, keySpec, ivSpec);
                result = cipher.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns "" for empty input and null when decryption fails. A failed Base64 decode leaves
     * encrypted as null, and the byte-level decrypt turns that into a null result.
     */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            byte[] encrypted = null;

            try {
                int flags = Base64.NO_WRAP;
                // Base64.NO_WRAP matches the flag that encrypt uses.
                encrypted = Base64.decode(text, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }

            byte[] decrypted = decrypt(encrypted, KEY, IV);
            if (decrypted == null) {
                return null;
            } else {
                String result = null;

                try {
                    result = new String(decrypted, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return result;
            }
        }
    }

    /**
     * Produces the Base64 text that decrypt(String) accepts. With PKCS5 padding the ciphertext
     * length is the UTF-8 length rounded up to the next multiple of 16, so 5 bytes give 16 and 16
     * bytes give 32.
     */
    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            byte[] bytes = null;

            try {
                bytes = text.getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            byte[] encrypted = encrypt(bytes, KEY, IV);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
    }
}
