/*
 * Helpers for hex strings, digests, a repeating-key XOR wrapped in Base64, a streaming file digest
 * and request signing. md5 feeds the keyed helpers. The XOR functions cycle over md5's string
 * output as their key. signParams digests a sorted key=value+ string and writes the result back
 * into the map it was given.
 */
package com.lib.http;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lib.base.util.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"SameParameterValue", "unused"})
public class HashUtil {
    private static final String logTag = "";

    /**
     * 二进制转十六进制字符串
     *
     * @param bytes 二行制字节数组
     * @return String
     */
    private static String bytesToHex(byte[] bytes) {
        // Emits two lowercase hex digits per byte, high nibble first; e.g. 0x3A gives "3a" and -1
        // gives "ff".
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The byte is promoted to int with sign extension, so the mask keeps only bits 4 to 7
            // after the shift.
            int bt = (b >>> 4) & 0x0F;
            // The loop runs twice, and the low nibble is loaded at the end of the first pass.
            for (int n = 0; n < 2; n++) {
                if (bt >= 0 && bt <= 9) {
                    sb.append((char) ('0' + bt));
                } else {
                    sb.append((char) ('a' + bt - 10));
                }
                bt = b & 0x0F;
            }
        }
        return sb.toString();
    }

    public static String decode(String str) {
        return xorDecode(str, "");
    }

    /**
     * 解码
     *
     * @param str 需要解码的字符串
     * @param key 偏移量
     * @return 解码后的字符串
     */
    public static String xorDecode(String str, String key) {
        // Mirrors the XOR step of xorEncode: Base64-decode first, then XOR each byte with a byte
        // of the key digest.
        String key_md5 = md5(key);
        int key_len = key_md5.length();
        byte[] str_base64 = Base64.decode(str, Base64.DEFAULT);
        byte[] str_bytes = new byte[str_base64.length];
        for (int i = 0; i < str_base64.length; i++) {
            // The key repeats by index modulo its length; e.g. with a key of length 4, byte 5 is
            // XORed with key byte 1.
            str_bytes[i] = (byte) (str_base64[i] ^ key_md5.getBytes()[i % key_len]);
        }
        // The decoded bytes become text in the platform default charset.
        return new String(str_bytes);
    }

    /**
     * 把输入字符串进行 xor异或 加密，得到Base64字符串
     *
     * @param str    输入字符串
     * @return 加密后字符串
     */
    public static String xorEncodeNoWrap(String str) {
        String key = "";
        String key_md5 = HashUtil.md5(key);
        byte[] str_bytes = str.getBytes();
        int key_len = key_md5.length();
        int str_len = str_bytes.length;
        byte[] bytes = new byte[str_len];
        for (int i = 0; i < str_len; i++) {
            // Each input byte is XORed with a char of the key digest, cycling by index, and the
            // result is cut back to a byte.
            bytes[i] = (byte) (str_bytes[i] ^ key_md5.charAt(i % key_len));
        }
        try {
            // NO_WRAP gives single-line Base64, whereas xorEncode uses DEFAULT, which breaks long
            // output into lines and ends with a newline. Base64 output is ASCII, so reading it as
            // UTF-8 loses nothing.
            return new String(Base64.encode(bytes, Base64.NO_WRAP), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 对字符串做MD5
     *
     * @param str 需要做MD5的字符串
     * @return MD5的值
     */
    public static String md5(String str) {
        // Digests the platform-default bytes of str and appends Integer.toHexString of each digest
        // byte; on NoSuchAlgorithmException the stack trace is printed and result keeps its
        // initial value.
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder("");
            for (byte b : bytes) {
                // The mask maps the signed byte to 0..255, so toHexString gives at most two
                // digits, e.g. ff for -1 rather than ffffffff.
                int raw = b & 0xFF;
                // toHexString gives a single digit for values below 0x10, e.g. 5 for 0x05.
                if (raw < 0x10) {
                    sb.append("");
                }
                sb.append(Integer.toHexString(raw));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 计算文件的MD5值
     *
     * @param absPath 全路径
     * @return md5值，小写的十六进制字符串
     */
    public static String fileMd5(String absPath) {
        // Returns null for an empty path, for a path that is not a regular file, and for any read
        // or digest error.
        if (TextUtils.isEmpty(absPath)) {
            return null;
        }
        File file = new File(absPath);
        if (!file.isFile() || !file.exists()) {
            return null;
        }
        // The file is read in 1024-byte chunks, so memory use stays fixed whatever the file size.
        int size = 1024;
        byte[] data = new byte[size];
        int len;
        FileInputStream in = null;
        try {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("");
                in = new FileInputStream(file);
                // Only the len bytes actually read are fed in, since the last chunk is usually
                // shorter than the buffer.
                while ((len = in.read(data, 0, size)) != -1) {
                    mDigest.update(data, 0, len);
                }
                return bytesToHex(mDigest.digest());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            // Runs after both the success and the error return; in is still null when getInstance
            // throws before the stream opens.
            CloseUtils.closeQuietly(in);
        }
    }

    // params must be non-null and mutable, and the same map is returned. Keys are sorted in String
    // order and joined as key=value+, e.g. {b=2, a=1} gives a=1+b=2+, then digested with md5 and
    // stored under zsSign. An existing zsSign entry is included in the string before it is
    // overwritten.
    public static Map<String, String> signParams(Map<String, String> params) {
        Set<String> keysSet = params.keySet();
        List<String> keys = new ArrayList<>(keysSet);
        Collections.sort(keys);

        StringBuilder paramStr = new StringBuilder();
        for (String key : keys) {
            paramStr.append(key)
                    .append('=')
                    .append(params.get(key))
                    .append('+');
        }
        String sign = HashUtil.md5(paramStr + "");
        Log.i(logTag, "sign:" + sign);
        params.put("zsSign", sign);
        return params;
    }

    // Same XOR step as xorEncodeNoWrap; only the Base64 flag differs.
    public static String xorEncode(String str) {
        String key = "";
        String key_md5 = HashUtil.md5(key);
        byte[] str_bytes = str.getBytes();
        int key_len = key_md5.length();
        int str_len = str_bytes.length;
        byte[] bytes = new byte[str_len];
        for (int i = 0; i < str_len; i++) {
            bytes[i] = (byte) (str_bytes[i] ^ key_md5.charAt(i % key_len));
        }
        try {
            return new String(Base64.encode(bytes, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

}
