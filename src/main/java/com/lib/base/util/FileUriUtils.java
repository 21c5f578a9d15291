/*
 * Builds content URIs for local files through the androidx FileProvider, using the authority made
 * of the package name plus ".share_file", which has to match a provider the app declares.
 */
package com.lib.base.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Use FileProvider.getUriForFile()
 */
public class FileUriUtils {
    public static final String SHARE_FILE_SUFFIX = ".share_file";


    private static String getShareAuthority(Context context) {
        String authority = "";
        if (context != null) {
            authority = context.getPackageName() + SHARE_FILE_SUFFIX;
        }
        return authority;
    }

    public static Uri getUriForFile(Context context, File file) {
        Uri uri = null;
        if (context != null && file != null) {
            // FileProvider throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; only getUriForPath catches this and returns null.
            uri = FileProvider.getUriForFile(context, getShareAuthority(context), file);
        }
        return uri;
    }

    public static Uri getUriForPath(Context context, String path) {
        Uri uri = null;
        try {
            uri = getUriForFile(context, new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
}
