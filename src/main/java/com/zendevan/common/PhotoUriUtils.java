/*
 * Chooses a destination file for a photo and a content Uri that exposes it, and returns the Uri
 * alone or together with the file path. Files are named image-<currentTimeMillis>.jpg and placed
 * in a PhotoCropper directory. That directory is the app's external files dir, or on API 30 and
 * above the public DCIM/PhotoCropper dir when it can be made. If FileProvider rejects the file, a
 * content Uri is built by hand under the same authority and the path is pointed at the matching
 * file. The public getters use the context held by UserCenterSDK.
 */
package com.zendevan.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zendevan.UserCenterSDK;
import com.zendevan.library1.util.PackageUtils;
import com.zendevan.library1.util.UcDeviceUtils;
import com.zendevan.library1.util.UcLog;

import java.io.File;
import java.io.IOException;

public class PhotoUriUtils {

    /**
     * Only names a file inside the crop dir and does not create it. Returns null when there is no
     * crop dir.
     */
    private static File createImageFile(Context context) {
        File cropDir = getCropDir(context);
        if (cropDir == null) {
            return null;
        }
        return new File(cropDir, generateFileName());
    }

    /**
     * The returned Uri can be null when no file could be made or both ways of building a Uri
     * failed.
     */
    public static Uri getImageUri() {
        Pair<Uri, String> uriPair = createUriPair(UserCenterSDK.getInstance().getContext());
        return uriPair.first;
    }

    public static Pair<Uri, String> getImageUriAndPath() {
        return createUriPair(UserCenterSDK.getInstance().getContext());
    }

    /**
     * Computes its own timestamped name, unrelated to any Uri from the other getters. Returns ""
     * when no crop dir is available.
     */
    public static String getImagePath() {
        File imageFile = createImageFile(UserCenterSDK.getInstance().getContext());
        if (imageFile == null) {
            return "";
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Returns DCIM/PhotoCropper, creating it if needed. Returns null when the path is empty, the
     * directory can't be made, or an exception is thrown.
     */
    public static File getPublicCropDir() {
        try {
            String absolutePath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath();

            if (TextUtils.isEmpty(absolutePath)) {
                return null;
            }

            //新建一个File，传入文件夹目录
            File file = new File(absolutePath, "PhotoCropper");
            //判断文件夹是否存在，如果不存在就创建，否则不创建
            if (file.exists() || file.mkdirs()) {
                return file;
            }
            return null;
        } catch (Exception e) {
            UcLog.d("UriUtil", "getOutputFile fail:" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new timestamped file name inside the public crop dir, which getPublicCropDir has
     * already ensured exists. Any exception gives null.
     */
    private static File createPublicImageFile() {
        try {
            File cropDir = getPublicCropDir();
            if (cropDir == null) {
                return null;
            }
            //判断文件夹是否存在，如果不存在就创建，否则不创建
            if (cropDir.exists() || cropDir.mkdirs()) {
                //传入文件名称
                return new File(cropDir, generateFileName());
            }
            return null;
        } catch (Exception e) {
            UcLog.d("UriUtil", "getOutputFile fail:" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the first entry from getExternalFilesDirs and otherwise uses getExternalFilesDir.
     * The directory is returned even when mkdir failed, so callers can get a directory that does
     * not exist.
     */
    public static File getCropDir(Context context) {
        if (context == null) {
            return null;
        }

        File tempFile;
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, "PhotoCropper");
        if (externalFilesDirs.length > 0) {
            tempFile = externalFilesDirs[0];
        } else {
            tempFile = context.getExternalFilesDir("PhotoCropper");
        }
        if (tempFile != null) {
            if (!tempFile.exists()) {
                try {
                    // mkdir creates only the last path segment, PhotoCropper, under the app's
                    // external files root.
                    boolean result = tempFile.mkdir();
                    Log.d("UriUtil", "generateUri " + tempFile + " result: " + (result ? "succeeded" : "failed"));
                } catch (Exception e) {
                    Log.e("UriUtil", "generateUri failed: " + tempFile, e);
                }
            }
        }
        return tempFile;
    }

    /**
     * On API 30 and above, the app-dir file made first is replaced by a public one when possible.
     * The app dir is used again only when the public file is null.
     */
    private static Pair<Uri, String> createUriPair(Context context) {
        Uri imageUri = null;
        File file = createImageFile(context);
        if (UcDeviceUtils.ATLEAST_API_30) {
            file = createPublicImageFile();
            if (file == null) {
                file = createImageFile(context);
            }
        }
        if (file != null) {
            // The result of createNewFile is ignored and failures are only logged, so a Uri is
            // still attempted for a file that may be absent.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    UcLog.d("UriUtil, getUriForFile file not exit, file.createNewFile() exception " + Log.getStackTraceString(e));
                }
            }
            try {
                // FileProvider.getUriForFile throws IllegalArgumentException for a file outside
                // its configured paths. That case falls through to the hand-built Uri.
                imageUri = FileProvider.getUriForFile(context, PackageUtils.getAuthority(context), file);
            } catch (Exception e) {
                imageUri = buildFallbackUri(context);
                if (imageUri != null) {
                    // Moves the path to the fallback's file name in the app PhotoCropper dir so
                    // that path and Uri agree. This file is not created here.
                    file = new File(context.getExternalFilesDir("PhotoCropper"), imageUri.getLastPathSegment());
                }
            }
        }

        String path;
        // The path is the Uri's own file, or "" when no file could be made.
        if (UcDeviceUtils.ATLEAST_API_30) {
            if (file == null) {
                path = "";
            } else {
                path = file.getAbsolutePath();
            }
        } else {
            if (file == null) {
                path = "";
            } else {
                path = file.getAbsolutePath();
            }
        }
        // The Uri can be null while the path is not empty, when a file exists but both ways of
        // building a Uri failed.
        return new Pair<Uri, String>(imageUri, path);
    }

    private static String generateFileName() {
        // A clock reading of 1234567890123 ms gives image-1234567890123.jpg. Two calls in the same
        // millisecond produce the same name.
        return String.format("image-%d.jpg", System.currentTimeMillis());
    }

    private static Uri buildFallbackUri(Context context) {
        if (context == null) {
            return null;
        }
        File tempFile = context.getExternalFilesDir("PhotoCropper");
        if (tempFile == null) {
            return null;
        }
        String fileName = generateFileName();
        File tempFilePath = new File(tempFile, fileName);
        if (!tempFile.exists()) {
            boolean result = tempFile.mkdirs();
            if (!result) {
                return null;
            }
        }
        String providerDirPath = "";
        String providerFilePath = "";
        try {
            providerDirPath = tempFile.getCanonicalPath();
            providerFilePath = tempFilePath.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(providerDirPath) || TextUtils.isEmpty(providerFilePath)) {
            return null;
        }
        String childPath = null;
        // Removes the directory prefix from the file path. For example, dir /a/PhotoCropper and
        // file /a/PhotoCropper/image-1.jpg: the prefix and the separator are removed, leaving
        // image-1.jpg.
        if (providerDirPath.endsWith("/")) {
            childPath = providerFilePath.substring(providerDirPath.length());
        } else {
            childPath = providerFilePath.substring(providerDirPath.length() + 1);
        }
        // "/" is left unencoded so that separators in a nested child path stay as path segments.
        // The example above becomes PhotoCropper/image-1.jpg.
        childPath = Uri.encode("PhotoCropper") + "/" + Uri.encode(childPath, "/");

        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(PackageUtils.getAuthority(context))
                .encodedPath(childPath)
                .build();
    }

}
