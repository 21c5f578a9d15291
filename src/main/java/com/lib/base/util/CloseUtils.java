/*
 * Closes any number of Closeables in one call. FileUtils.copyFile calls it in a finally block, so
 * a close failure can't replace its result.
 */
package com.lib.base.util;

import java.io.Closeable;

public class CloseUtils {

    /**
     * Closes each non-null closeable, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
