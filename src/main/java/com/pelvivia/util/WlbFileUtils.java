package com.pelvivia.util;

import android.content.Context;

import java.io.File;

public class WlbFileUtils {

    public static File getDataDir(Context context) {
        // The app's private data folder from its ApplicationInfo.
        return new File(context.getApplicationInfo().dataDir);
    }

    /**
     * The app's folder on external storage, or null when there is none.
     */
    public static File getExternalDataDir(Context context) {
        File files = context.getExternalFilesDir(null);
        // The parent of the external files folder, i.e. the app's own folder above "files".
        return files == null ? null : files.getParentFile();
    }
}
