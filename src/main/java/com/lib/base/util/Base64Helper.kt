/*
 * Converts between raw bytes and Base64 text through Android's Base64 codec with DEFAULT flags,
 * exposed as static functions on the companion. Inputs up to the size limit go through a single
 * codec call. Larger inputs are read through a 3072-unit buffer, and the per-chunk results are
 * concatenated. Any Exception is printed and turned into an empty result instead of reaching the
 * caller.
 */
package com.lib.base.util

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets

/**
 * Base64 编解码工具。
 */
class Base64Helper {

    companion object {
        /**
         * 小数据量直接处理，大数据量分块读写。
         */
        private const val LARGE_INPUT_LIMIT = 2 * 1024 * 1024

        /**
         * Returns the companion object itself, so Base64Helper.coder.encodeBase64(...) reaches the
         * same functions.
         */
        val coder get() = this

        @JvmStatic
        fun encodeBase64(byteArray: ByteArray?): String {
            // Null and empty input both yield an empty string without touching the codec.
            if (byteArray == null || byteArray.isEmpty()) return ""
            try {
                if (byteArray.size > LARGE_INPUT_LIMIT) {
                    val bais = ByteArrayInputStream(byteArray)
                    var baos: ByteArrayOutputStream? = null
                    try {
                        baos = ByteArrayOutputStream()
                        // 3072 is a multiple of 3, so every full chunk encodes without padding,
                        // and only the final partial read can end in '='. Each full chunk becomes
                        // 4096 Base64 characters plus line breaks.
                        val buffer = ByteArray(3072)
                        var len: Int
                        while (bais.read(buffer).also { len = it } != -1) {
                            // With DEFAULT flags each chunk is line-wrapped on its own. The joined
                            // text may therefore break lines at different places than a one-shot
                            // encode, but it decodes to the same bytes.
                            val result = Base64.encode(buffer, 0, len, Base64.DEFAULT)
                            if (result != null) baos.write(result, 0, result.size)
                        }
                        baos.flush()
                        // Base64 output is pure ASCII, so reading the collected bytes as US-ASCII
                        // gives the text unchanged.
                        return String(baos.toByteArray(), StandardCharsets.US_ASCII)
                    } catch (e: Exception) {
                        // After this, control passes through the finally block and on to the
                        // empty-string return at the end.
                        e.printStackTrace()
                    } finally {
                        try {
                            baos?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            bais.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    return Base64.encodeToString(byteArray, Base64.DEFAULT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached only after an exception was caught.
            return ""
        }

        @JvmStatic
        fun decodeBase64(base64: String?): ByteArray {
            // Null or empty text gives a zero-length array.
            if (base64.isNullOrEmpty()) return ByteArray(0)
            try {
                if (base64.length > LARGE_INPUT_LIMIT) {
                    // Whitespace, such as the line breaks DEFAULT encoding inserts, is stripped
                    // first so every 3072-character chunk holds whole 4-character groups (768
                    // groups, 2304 bytes). Otherwise a break could split a group across two
                    // chunks.
                    val bytes = base64.filterNot { it.isWhitespace() }.toByteArray()
                    val bais = ByteArrayInputStream(bytes)
                    var baos: ByteArrayOutputStream? = null
                    try {
                        baos = ByteArrayOutputStream()
                        val buffer = ByteArray(3072)
                        var len: Int
                        while (bais.read(buffer).also { len = it } != -1) {
                            // Malformed Base64 makes the codec throw IllegalArgumentException,
                            // which is caught below and yields an empty array.
                            val result = Base64.decode(buffer, 0, len, Base64.DEFAULT)
                            if (result != null) baos.write(result, 0, result.size)
                        }
                        baos.flush()
                        return baos.toByteArray()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            baos?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            bais.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // The one-shot path passes the text as-is, because the DEFAULT decoder skips
                    // whitespace itself.
                    return Base64.decode(base64, Base64.DEFAULT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached only after an exception, so a failed decode looks the same to callers as
            // empty input.
            return ByteArray(0)
        }
    }
}
