package com.jaltetor.commonlib.utils;

import android.content.Context;

import java.io.File;

public class PlantStorageUtil {

    /** The folder name under the app's files folder, made when missing. */
    public static String getFilesDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // The result of mkdirs is not checked, so the path comes back even when the folder could
        // not be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
