package com.alibaba.idst.nui;

import android.content.Context;

/**
 * Stands in for the NUI SDK's asset helper (not served). The SDK copies its model files from the
 * app's assets into a workspace; the stand-in's recognizer has its model installed, so there is
 * nothing to copy and the workspace is the app's files folder.
 */
public class CommonUtils {

    public static boolean copyAssetsData(Context context) {
        return true;
    }

    public static String getModelPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
