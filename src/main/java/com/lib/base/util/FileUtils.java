/*
 * Static helpers for files, content URIs and assets: reading and writing bytes or UTF-8 text, name
 * and extension handling, MIME lookup through a fixed extension table, size formatting, and
 * moving, copying and deleting. Many methods catch failures and report them by return value (null,
 * "", false or the unchanged path), while getFileSize, readBytesFromFile, readBytesFromPath,
 * writeBytes and writeText throw IOException. getFileExtension underlies guessFileMimeType,
 * getMimeType, replaceFileExt and renameFile. Folder deletion runs through deleteDirectory or
 * clearDirectory, which recurse via deleteEntry and clearEntry and skip entries nested past a
 * depth limit.
 */
package com.lib.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileUtils {

    /**
     * Lower-case extension (with its dot) to MIME type.
     */
    public static final Map<String, String> EXTENSION_TO_MIME_TYPE = new LinkedHashMap<>();

    static {
        // Keys must be lower-case and keep their leading dot, because guessFileMimeType and
        // toMimeType lower-case the extension before the lookup; .jpg and .jpeg share one type.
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
        // Only a dot after the last slash or backslash counts, so "dir.v2/readme" gives "" and
        // ".bashrc" gives the whole name.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        return dot > slash ? name.substring(dot) : "";
    }

    public static long getFileSize(File file) throws IOException {
        // Unlike getLength, a null or missing file is an error here rather than 0.
        if (file == null || !file.exists()) throw new IOException("no such file: " + file);
        return file.length();
    }

    /** The file's length in bytes; 0 when it is missing. */
    public static long getLength(String path) {
        // File.length() is 0 for a path that doesn't exist, which covers the missing case without
        // a separate check.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static byte[] readBytesFromFile(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized once from file.length(), cast to int; if the stream ends early,
            // the loop stops and the remaining bytes stay zero.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked for, so the loop keeps filling from the
            // offset reached so far.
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
            // Copies in 8 KB chunks until read returns -1; the stream is left open for the caller
            // to close.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The path with its extension (from the last dot of the name) swapped for ext (".mp3"). */
    public static String replaceFileExt(String path, String ext) {
        // Cuts the old extension off by its length and appends ext, so "/x/song.wav" with ".mp3"
        // gives "/x/song.mp3", and a path without an extension simply gets ext appended.
        return path.substring(0, path.length() - getFileExtension(path).length()) + ext;
    }

    /** Makes the file's folder and an empty file in place of any old one; false when that fails. */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is ignored; if the folder can't be made, createNewFile throws and the
        // method returns false.
        if (parent != null) parent.mkdirs();
        try {
            // Short-circuits: an existing file must be deleted first, and a failed delete returns
            // false without creating anything.
            return (!file.exists() || file.delete()) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean delete(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, so the recursion stops there.
        // Children go first because a folder only deletes when it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child.getPath());
        }
        // Only this entry's delete result is returned; a child that fails to delete leaves the
        // folder non-empty, which makes this false too.
        return file.delete();
    }

    /** The last segment of a path or URI ("a/b.pdf" gives "b.pdf"), decoded; "" for none. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        // Takes what follows the last slash or backslash and decodes percent escapes, so
        // "a/My%20File.pdf" gives "My File.pdf"; a path with no separator is used whole.
        return Uri.decode(path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1));
    }

    /** The MIME type of the name's extension from the table, or "" when it is not there. */
    public static String guessFileMimeType(String path) {
        // Decoding and lower-casing come before the table lookup, so "A.PNG" maps to "image/png";
        // null or empty input finds no entry and gives "".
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
            // Each entry needs its dot (".pdf"), and unknown extensions are skipped, so {".JPG",
            // ".xyz"} gives "image/jpeg"; an array of only unknown ones gives "" rather than null.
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
        // Divides by 1024 at most three times and stops at GB, so 1536 with 1 decimal gives
        // "1.5KB", and a size above 1024 GB stays in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds HALF_UP, then stripTrailingZeros drops zero decimals: 1024 with 2 decimals gives
        // 1.00, shown as "1KB".
        return new java.math.BigDecimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString() + units[unit];
    }

    /** Renames the file within its folder, keeping its extension; the new path, or the old one when that fails. */
    public static String renameFile(String path, String newName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName)) return path;
        File file = new File(path);
        // newName comes without an extension and the old extension is kept, so "/d/a.txt" renamed
        // to "b" becomes "/d/b.txt".
        File target = new File(file.getParentFile(), newName + getFileExtension(file.getName()));
        return file.renameTo(target) ? target.getPath() : path;
    }

    /** Writes the bytes to the file, making its folder; an empty file for null. */
    public static void writeBytes(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        // FileOutputStream replaces any existing content, so the file ends up holding exactly
        // these bytes.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bytes != null) out.write(bytes);
        }
    }

    /** Writes the text to the file as UTF-8, making its folder. */
    public static void writeText(String path, String text) throws IOException {
        // Null text is passed on as null bytes, which leaves an empty file.
        writeBytes(path, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's text as UTF-8, or null when it can't be read. */
    public static String readFile(String path) {
        if (TextUtils.isEmpty(path)) return null;
        try {
            // A missing or unreadable file fails inside readBytesFromPath, and that failure is
            // turned into null here.
            return new String(readBytesFromPath(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Makes the folder when it is missing; true when it is there afterwards. */
    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first, so an existing folder returns true without calling mkdirs;
        // a plain file at the path makes both checks false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** An asset's text (UTF-8), or null when it can't be read. */
    public static String readAssetFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // streamToBytes returns null on a read error, while a missing asset fails in open and
            // is caught below.
            byte[] bytes = streamToBytes(in);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A file's text (UTF-8), or null when it can't be read. */
    public static String getFileOrNull(String path) {
        try {
            // Unlike readFile, the path isn't checked first; the runtime exception from new
            // File(null) is caught, so a null path still gives null.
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
            // openInputStream can return null, which is treated as unreadable; the try block
            // closes the stream.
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

    /**
     * Reads the _data column of a media URI to get its file path; gives "" for a null argument,
     * and "" or whatever was read before a failure when the query or the read throws.
     */
    private static String getFilePath(Uri fileUri, Context context) {
        String filePath = "";
        if (fileUri != null && context != null) {
            String[] filePathColumn = new String[]{"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(fileUri, filePathColumn, null, null, null);
                // A null cursor throws here, and the catch then returns "" at once since there is
                // nothing to close.
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                // The result of moveToFirst isn't checked; reading from an empty cursor throws and
                // leaves filePath as "".
                filePath = cursor.getString(columnIndex);
            } catch (Throwable e) {
                if (cursor == null) {
                    return filePath;
                }
            }

            // Reached after success or after a failure with an open cursor, so the cursor is
            // closed on both paths.
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return filePath;
    }

    /**
     * Both streams are closed in finally through CloseUtils.closeQuietly, whether the copy
     * succeeds or fails; newFile is truncated and overwritten.
     */
    @SuppressLint({"RESOURCE_LEAK"})
    public static boolean copyFile(File oldFile, File newFile) {
        FileInputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];

            int count;
            // Copies 1 KB at a time until read returns -1.
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeQuietly(in, out);
        }
    }

    /**
     * filePath and fileName are joined as they are, so filePath must end with a separator
     * ("/sdcard/dir/" + "a.txt"). Any old file is deleted and an empty one made. Errors are only
     * printed, so the File is returned even when creating it fails; null for an empty argument.
     */
    public static File createFile(String filePath, String fileName) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
            File file = new File(filePath + fileName);
            if (file.exists()) {
                file.delete();
            }

            File fileDir = null;

            try {
                fileDir = new File(filePath);
                fileDir.mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return file;
        } else {
            return null;
        }
    }


    /**
     * Deletes a file, or a folder's contents and then the folder itself; false for null, a missing
     * path or any exception.
     */
    public static boolean deleteDirectory(File path) {
        boolean result = true;

        try {
            if (path != null && path.exists()) {
                if (path.isFile()) {
                    return deleteEntry(path);
                } else {
                    File[] file = path.listFiles();
                    if (file != null && file.length != 0) {
                        int length = file.length;

                        for (int i = 0; i < length; ++i) {
                            File fileEntry = file[i];
                            // &= keeps going after a failed child, so every entry is tried and a
                            // single failure makes the result false.
                            result &= deleteEntry(fileEntry);
                        }

                        // The folder itself is deleted last, after its children, and this fails
                        // while any child remains.
                        result &= path.delete();
                        return result;
                    } else {
                        // An empty folder, or one whose listing is null, is deleted directly.
                        return path.delete();
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Empties a folder but keeps it, and deletes a plain file passed here. An empty folder returns
     * true; null, a missing path or an exception gives false.
     */
    public static boolean clearDirectory(File path) {
        boolean result = true;

        try {
            if (path != null && path.exists()) {
                if (path.isFile()) {
                    return clearEntry(path);
                } else {
                    File[] entries = path.listFiles();
                    if (entries != null) {
                        for (File fileEntry : entries) {
                            result &= clearEntry(fileEntry);
                        }
                    }

                    return result;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Skips any entry whose absolute path splits into more than 15 segments, as isPathDeeperThan
     * counts them. Folders are emptied through deleteDirectory, and success is judged by whether
     * the folder is gone afterwards.
     */
    private static boolean deleteEntry(File entry) {
        if (entry == null) {
            return false;
        } else if (isPathDeeperThan(entry, 15)) {
            // refuse to touch entries nested too deeply
            return false;
        } else {
            if (entry.isDirectory()) {
                deleteDirectory(entry);
                return !entry.exists();
            }

            return entry.delete();
        }
    }

    /**
     * Like deleteEntry, but empties a folder through clearDirectory and then deletes it, so the
     * delete result tells whether the entry was removed.
     */
    private static boolean clearEntry(File entry) {
        if (entry == null) {
            return false;
        } else if (isPathDeeperThan(entry, 15)) {
            // refuse to touch entries nested too deeply
            return false;
        } else {
            if (entry.isDirectory()) {
                clearDirectory(entry);
            }

            return entry.delete();
        }
    }

    /**
     * Splits on File.separator, counts the segments and subtracts 4, floored at 0: "/a/b/c/d/e"
     * splits into 6 (including the leading empty one), giving 2.
     */
    public static int getExtraPathDepth(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] segments = path.split(File.separator);
            int currentDepth = segments.length;
            int extra = currentDepth - 4;
            return extra < 0 ? 0 : extra;
        } else {
            return 0;
        }
    }

    /**
     * The raw count from the same split: "/a/b" gives 3, because the leading slash yields an empty
     * first segment, while String.split drops trailing empty ones.
     */
    public static int getPathSegmentCount(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] segments = path.split(File.separator);
            return segments.length;
        } else {
            return 0;
        }
    }

    /**
     * Splits the absolute path, so the count doesn't depend on how the File was created; a missing
     * entry is never reported as deep.
     */
    public static boolean isPathDeeperThan(File entry, int maxDepth) {
        if (entry != null && entry.exists()) {
            String path = entry.getAbsolutePath();
            String[] segments = path.split(File.separator);
            return segments != null && segments.length > maxDepth;
        } else {
            return false;
        }
    }

    /**
     * Same check with a limit of 13 segments instead of the 15 used when deleting.
     */
    public static boolean isDeepPath(File entry) {
        return isPathDeeperThan(entry, 13);
    }

    public static String moveFile(String oldPath, String newPath, boolean modifyTime) {
        // Passes isForce as false, so when the target name is taken, "_copy" is added to it rather
        // than the name being reused.
        return moveFileUnique(oldPath, newPath, modifyTime, false);
    }

    /**
     * True once insertImage returns; the path lookup and media scan that follow don't change the
     * result. A null file or context gives false.
     */
    public static boolean saveImageToGallery(Context context, File file) {
        if (file != null && context != null) {
            boolean result = false;

            try {
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                result = true;
                Uri uri = Uri.parse(url);
                // insertImage returns a content URI, and its _data column gives the file path that
                // scanMediaFile broadcasts.
                String path = getFilePath(uri, context);
                File realFile = new File(path);
                scanMediaFile(realFile, context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        } else {
            return false;
        }
    }

    /**
     * Renames oldPath to newPath and returns the path the file ended up at. Gives "" for an empty
     * argument, a source that isn't an existing file, a failed rename or an exception. Equal paths
     * return newPath at once without touching the disk.
     */
    public static String moveFileUnique(String oldPath, String newPath, boolean modifyTime, boolean isForce) {
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
            if (TextUtils.equals(oldPath, newPath)) {
                return newPath;
            } else {
                String uniquePath = "";

                try {
                    File oldFileZ = new File(oldPath);
                    File newFileZ = new File(newPath);
                    String parent = null;
                    if (oldFileZ.exists() && oldFileZ.isFile()) {
                        if (!isForce) {
                            // append "_copy" before the extension until the target name is free
                            while (newFileZ.exists()) {
                                if (parent == null) {
                                    parent = newFileZ.getParent();
                                }

                                String fileName = newFileZ.getName();
                                if (fileName == null) {
                                    fileName = "";
                                }

                                // The suffix goes before the last dot, so "a.mp3" becomes
                                // "a_copy.mp3" and then "a_copy_copy.mp3"; a name without a dot
                                // gets the suffix at its end.
                                int pos = fileName.lastIndexOf(".");
                                if (pos == -1) {
                                    newFileZ = new File(parent + "/" + fileName + "_copy");
                                } else {
                                    fileName = fileName.substring(0, pos) + "_copy" + fileName.substring(pos, fileName.length());
                                    newFileZ = new File(parent + "/" + fileName);
                                }
                            }
                        }

                        if (modifyTime) {
                            // The timestamp is set on the source before the rename, so the moved
                            // file carries the current time.
                            oldFileZ.setLastModified(System.currentTimeMillis());
                        }

                        if (oldFileZ.renameTo(newFileZ)) {
                            uniquePath = newFileZ.getPath();
                        }

                        return uniquePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }

                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Works through DocumentFile on the application context and deletes only when the URI names an
     * existing single file; otherwise false.
     */
    public static boolean deleteDocumentUri(Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            DocumentFile file = DocumentFile.fromSingleUri(AppConfig.getApplication(), uri);
            return file != null && file.exists() && file.isFile() ? file.delete() : false;
        } else {
            return false;
        }
    }

    /**
     * Only an existing regular file is deleted here; a folder gives false.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    public static void scanMediaFile(File photo, Context context) {
        if (photo != null && context != null) {
            Intent mediaScanIntent = new Intent();
            mediaScanIntent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = Uri.fromFile(photo);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * An empty path gives false; otherwise the same rules as deleteFile apply.
     */
    public static boolean deleteFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            return deleteFile(file);
        }
    }
}
