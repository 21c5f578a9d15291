/*
 * Returns the file's length in bytes, or 0 for a null or missing file.
 */
package com.zendevan.library1.util;

import java.io.File;

public class FileUtils {
    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }
}
