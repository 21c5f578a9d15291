/*
 * Converts images between Drawable, Bitmap, PNG bytes, Base64 text and files, and reports the byte
 * sizes of files and encoded bitmaps. Conversions chain together: drawables are drawn into a
 * bitmap by drawableToBitmap, bitmaps are PNG-encoded into a byte stream, and Base64 text or file
 * bytes are decoded back through BitmapFactory. Failures inside the conversion steps are caught,
 * printed, and turned into null, an empty string or 0. The class keeps no state, so its methods
 * can be called in any order.
 */
package com.lib.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Draws the drawable into a new ARGB_8888 bitmap. A width or height of zero or less falls back
     * to the drawable's intrinsic size, so (0, 48) on a 24x24 drawable gives a 24x48 bitmap.
     * Drawables with no intrinsic size report -1, createBitmap then throws, and the catch turns
     * that into a null result.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        }
        try {
            if (width <= 0) {
                width = drawable.getIntrinsicWidth();
            }
            if (height <= 0) {
                height = drawable.getIntrinsicHeight();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the whole canvas; otherwise the drawable paints only into its
            // previous bounds and the rest stays transparent.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns null for empty input, for decoded bytes that BitmapFactory cannot parse, and for any
     * exception thrown while decoding.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64Helper.decodeBase64(base64);
            if (bytes != null && bytes.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String base64 = "";

        if (bitmap == null) {
            return base64;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps the
            // text with line breaks. The result is "" for a null bitmap or a failed encode.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /**
     * Uses the same PNG encoding as bitmapToBase64 but returns the raw bytes, or null for a null
     * bitmap or a failure.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bytes = null;

        if (bitmap == null) {
            return bytes;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bytes = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Null and empty arrays both give "" rather than an encoded empty value.
     */
    public static String bytesToBase64(byte[] array) {
        String base64 = "";
        try {
            if (array != null && array.length > 0) {
                base64 = Base64.encodeToString(array, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64;
    }

    public static String drawableToBase64(Drawable drawable) {
        if (drawable == null) {
            return "";
        }

        Bitmap bitmap = drawableToBitmapIntrinsic(drawable);
        return bitmapToBase64(bitmap);
    }

    /**
     * Null, empty or unparseable bytes give null.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;

        try {
            if (bytes != null && bytes.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The resource id must resolve to a drawable. The lookup sits outside any try block, so a
     * failed lookup reaches the caller.
     */
    public static Bitmap resourceToBitmap(Context context, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        return drawableToBitmapIntrinsic(drawable);
    }

    public static Bitmap drawableToBitmapIntrinsic(Drawable drawable) {
        return drawableToBitmap(drawable, 0, 0);
    }

    /**
     * The result comes from FileUtils.readBytesFromPath and Base64Helper.encodeBase64; an
     * exception from either leaves "".
     */
    public static String filePathToBase64(String filePath) {
        String base64 = "";

        if (TextUtils.isEmpty(filePath)) {
            return base64;
        }

        try {
            byte[] fileByte = FileUtils.readBytesFromPath(filePath);
            base64 = Base64Helper.encodeBase64(fileByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    public static Bitmap fileToBitmap(File file) {
        Bitmap bitmap = null;

        try {
            byte[] bytes = FileUtils.readBytesFromFile(file);
            bitmap = bytesToBitmap(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * filePath must be non-null, because new File(null) throws before fileToBitmap's try block is
     * reached.
     */
    public static Bitmap pathToBitmap(String filePath) {
        return fileToBitmap(new File(filePath));
    }

    /**
     * Only IOException is caught, leaving 0 as the size; other exceptions propagate.
     */
    public static long fileSize(File file) {
        long size = 0;

        try {
            size = FileUtils.getFileSize(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Measures the length of the PNG encoding, not the bitmap's in-memory pixel size. A null
     * bitmap gives 0, because bitmapToBytes returns null and byteArraySize maps null to 0.
     */
    public static long bitmapByteSize(Bitmap bitmap) {
        long size = 0;
        try {
            byte[] bytes = bitmapToBytes(bitmap);
            size = byteArraySize(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Same non-null path precondition as pathToBitmap.
     */
    public static long pathSize(String filePath) {
        return fileSize(new File(filePath));
    }

    public static long byteArraySize(byte[] array) {
        if (array == null) {
            return 0;
        } else {
            return array.length;
        }
    }
}
