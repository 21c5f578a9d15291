/*
 * Static state links the steps. createPickIntent or createCameraIntent stores the ResultHolder
 * (and, for the camera, the output Uri and path), and handleActivityResult reads it as each result
 * comes back. A crop it starts returns through the same method. Because the state is static, a
 * second create call overwrites the first, so only one pick or capture can be in progress at a
 * time.
 */
package com.zendevan.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.zendevan.UserCenterSDK;
import com.zendevan.auth.LoginCallback;
import com.zendevan.auth.ResultHolder;
import com.zendevan.common.PhotoUriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks or takes an avatar photo, crops it when asked, shrinks it under 500 KB when asked, and
 * gives the page the file's path (onImageReady). Request codes: 128 camera, 129 album, 130 crop.
 */
public class ActivityResultHelper {
    private static final int REQUEST_CAMERA = 128;
    private static final int REQUEST_PICK = 129;
    private static final int REQUEST_CROP = 130;
    /**
     * 500 * 1024 = 512000 bytes.
     */
    private static final long MAX_BYTES = 500 * 1024;
    /**
     * Static fields outlive the activity but not the process; when they are empty,
     * handleActivityResult falls back to the callback's holder.
     */
    private static ResultHolder pendingHolder;
    private static String pendingPath;
    private static Uri pendingUri;

    public static Intent createPickIntent(ResultHolder holder) {
        pendingHolder = holder;
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    /**
     * The camera writes to the Uri passed as EXTRA_OUTPUT, so the path is known before the result
     * arrives; the write grant lets the camera app write there.
     */
    public static Intent createCameraIntent(ResultHolder holder) {
        pendingHolder = holder;
        Pair<Uri, String> output = PhotoUriUtils.getImageUriAndPath();
        pendingPath = output.second;
        pendingUri = output.first;
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output.first)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static void clearPendingResult() {
        pendingHolder = null;
        pendingPath = null;
        pendingUri = null;
    }

    public static void handleActivityResult(LoginCallback callback, int requestCode, int resultCode, Intent data) {
        // Codes outside 128..130 belong to other features and are ignored, so a page can pass
        // every result through here.
        if (callback == null || requestCode < REQUEST_CAMERA || requestCode > REQUEST_CROP) {
            return;
        }
        // Any non-OK result, including a cancelled crop, clears the state and reports onCancel.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            clearPendingResult();
            return;
        }
        // Falls back to the callback's holder when the static state was lost or never set.
        ResultHolder holder = pendingHolder != null ? pendingHolder : callback.getResultHolder();
        try {
            Context context = UserCenterSDK.getInstance().getContext();
            if (requestCode == REQUEST_PICK) {
                // The picked content Uri is copied into a local file so the later steps work with
                // a file path; copy errors go to onImageFailed through the catch.
                pendingUri = data == null ? null : data.getData();
                pendingPath = copyToFile(context, pendingUri);
            }
            // A first camera or album result with cropping on starts a square crop and returns.
            // The crop's own result (130) skips this and falls through. For example, album 129
            // copies the image, crop 130 compresses it, then onImageReady is called.
            if (requestCode != REQUEST_CROP && holder != null && holder.cropEnabled) {
                Pair<Uri, String> output = PhotoUriUtils.getImageUriAndPath();
                Intent crop = new Intent("com.android.camera.action.CROP")
                        .setDataAndType(pendingUri, "image/*")
                        .putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output.first)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // pendingPath switches to the crop output before launching, so the 130 result
                // reports the cropped file, not the original.
                pendingPath = output.second;
                callback.launchForResult(crop, REQUEST_CROP);
                return;
            }
            // Compression rewrites the file at pendingPath in place, so onImageReady gets the same
            // path.
            if (holder != null && holder.compressEnabled) {
                compress(pendingPath);
            }
            callback.onImageReady(pendingPath);
        } catch (Exception e) {
            // getMessage can be null, in which case onImageFailed receives null.
            callback.onImageFailed(e.getMessage());
        }
    }

    /**
     * Copies the stream into a new file from PhotoUriUtils in 8 KB chunks and closes both streams.
     */
    private static String copyToFile(Context context, Uri uri) throws Exception {
        String path = PhotoUriUtils.getImagePath();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return path;
    }

    /**
     * Re-encodes as JPEG at falling quality, then at half size, until the file is under 500 KB.
     */
    private static void compress(String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        int quality = 90;
        // The quality == 90 test forces at least one re-encode even when the file is already
        // small. Trace: the file is written at 90, 70, 50 and 30, then each further pass writes at
        // 30 with the width and height halved again, until the file is at most 512000 bytes.
        while (new File(path).length() > MAX_BYTES || quality == 90) {
            try (OutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (quality > 30) {
                quality -= 20;
            } else {
                // Integer division rounds down; for example, 4000x3000 becomes 2000x1500.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
        }
    }
}
