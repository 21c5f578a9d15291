package com.lib.base.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileUtils {

    /**
     * Lower-case extension (with its dot) to MIME type.
     */
    public static final Map<String, String> EXTENSION_TO_MIME_TYPE = new LinkedHashMap<>();

    static {
        EXTENSION_TO_MIME_TYPE.put(".jpg", "image/jpeg");
        EXTENSION_TO_MIME_TYPE.put(".jpeg", "image/jpeg");
        EXTENSION_TO_MIME_TYPE.put(".png", "image/png");
        EXTENSION_TO_MIME_TYPE.put(".gif", "image/gif");
        EXTENSION_TO_MIME_TYPE.put(".bmp", "image/bmp");
        EXTENSION_TO_MIME_TYPE.put(".webp", "image/webp");
        EXTENSION_TO_MIME_TYPE.put(".mp3", "audio/mpeg");
        EXTENSION_TO_MIME_TYPE.put(".wav", "audio/x-wav");
        EXTENSION_TO_MIME_TYPE.put(".m4a", "audio/mp4");
        EXTENSION_TO_MIME_TYPE.put(".aac", "audio/aac");
        EXTENSION_TO_MIME_TYPE.put(".amr", "audio/amr");
        EXTENSION_TO_MIME_TYPE.put(".flac", "audio/flac");
        EXTENSION_TO_MIME_TYPE.put(".ogg", "audio/ogg");
        EXTENSION_TO_MIME_TYPE.put(".mp4", "video/mp4");
        EXTENSION_TO_MIME_TYPE.put(".pdf", "application/pdf");
        EXTENSION_TO_MIME_TYPE.put(".doc", "application/msword");
        EXTENSION_TO_MIME_TYPE.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        EXTENSION_TO_MIME_TYPE.put(".xls", "application/vnd.ms-excel");
        EXTENSION_TO_MIME_TYPE.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        EXTENSION_TO_MIME_TYPE.put(".ppt", "application/vnd.ms-powerpoint");
        EXTENSION_TO_MIME_TYPE.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        EXTENSION_TO_MIME_TYPE.put(".txt", "text/plain");
        EXTENSION_TO_MIME_TYPE.put(".zip", "application/zip");
    }

    /**
     * The name's extension from its last dot on (".mp3"), or "" when the name (not a folder) has none.
     */
    public static String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) return "";
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        return dot > slash ? name.substring(dot) : "";
    }

    public static long getFileSize(File file) throws IOException {
        if (file == null || !file.exists()) throw new IOException("no such file: " + file);
        return file.length();
    }

    /** The file's length in bytes; 0 when it is missing. */
    public static long getLength(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static byte[] readBytesFromFile(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return bytes;
        }
    }

    public static byte[] readBytesFromPath(String path) throws IOException {
        return readBytesFromFile(new File(path));
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] fileToBytes(File file) {
        try {
            return readBytesFromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end; null when reading fails. */
    public static byte[] streamToBytes(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The path with its extension (from the last dot of the name) swapped for ext (".mp3"). */
    public static String replaceFileExt(String path, String ext) {
        return path.substring(0, path.length() - getFileExtension(path).length()) + ext;
    }

    /** Makes the file's folder and an empty file in place of any old one; false when that fails. */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            return (!file.exists() || file.delete()) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean delete(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child.getPath());
        }
        return file.delete();
    }

    /** The last segment of a path or URI ("a/b.pdf" gives "b.pdf"), decoded; "" for none. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        return Uri.decode(path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1));
    }

    /** The MIME type of the name's extension from the table, or "" when it is not there. */
    public static String guessFileMimeType(String path) {
        String type = EXTENSION_TO_MIME_TYPE.get(getFileExtension(getFileName(path)).toLowerCase());
        return type == null ? "" : type;
    }

    /** The resolver's type for a content URI, else the type of the name's extension ("" if none). */
    public static String getMimeType(String pathOrUri) {
        if (pathOrUri != null && pathOrUri.startsWith("content://")) {
            String type = AppConfig.getApplication().getContentResolver().getType(Uri.parse(pathOrUri));
            if (!TextUtils.isEmpty(type)) return type;
        }
        return guessFileMimeType(pathOrUri);
    }

    /** The MIME types of the extensions, joined with ","; null for none. */
    public static String toMimeType(String[] exts) {
        if (exts == null || exts.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (String ext : exts) {
            String type = EXTENSION_TO_MIME_TYPE.get(ext.toLowerCase());
            if (type != null) sb.append(sb.length() == 0 ? "" : ",").append(type);
        }
        return sb.toString();
    }

    /** The size in B, KB, MB or GB with at most the given number of decimals ("1.5MB"). */
    public static String formatFileSize(long size, int decimals) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new java.math.BigDecimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString() + units[unit];
    }

    /** Renames the file within its folder, keeping its extension; the new path, or the old one when that fails. */
    public static String renameFile(String path, String newName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName)) return path;
        File file = new File(path);
        File target = new File(file.getParentFile(), newName + getFileExtension(file.getName()));
        return file.renameTo(target) ? target.getPath() : path;
    }

    /** Writes the bytes to the file, making its folder; an empty file for null. */
    public static void writeBytes(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bytes != null) out.write(bytes);
        }
    }

    /** Writes the text to the file as UTF-8, making its folder. */
    public static void writeText(String path, String text) throws IOException {
        writeBytes(path, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's text as UTF-8, or null when it can't be read. */
    public static String readFile(String path) {
        if (TextUtils.isEmpty(path)) return null;
        try {
            return new String(readBytesFromPath(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Makes the folder when it is missing; true when it is there afterwards. */
    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** An asset's text (UTF-8), or null when it can't be read. */
    public static String readAssetFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            byte[] bytes = streamToBytes(in);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A file's text (UTF-8), or null when it can't be read. */
    public static String getFileOrNull(String path) {
        try {
            return new String(readBytesFromPath(path), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** True when path names an existing file. */
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** The bytes behind a content URI; null when it can't be read. */
    public static byte[] readUriBytes(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : streamToBytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text (UTF-8) behind a content URI; null when it can't be read. */
    public static String readUriText(Context context, Uri uri) {
        byte[] bytes = readUriBytes(context, uri);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
