package com.lib.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils2 {


    /**
     * Returns "" when the query fails or yields no "_data" column; the cursor is closed whenever
     * it was opened, even after an exception.
     */
    private static String getFilePath(Uri fileUri, Context context) {
        String filePath = "";
        if (fileUri != null && context != null) {
            String[] filePathColumn = new String[]{"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(fileUri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
            } catch (Throwable e) {
                if (cursor == null) {
                    return filePath;
                }
            }

            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return filePath;
    }

    @SuppressLint({"RESOURCE_LEAK"})
    public static boolean copyFile(File oldFile, File newFile) {
        FileInputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];

            int count;
            // read returns -1 at end of stream, which ends the loop.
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
     * filePath is joined to fileName without a separator, so it must end with one. Any existing
     * file is deleted and recreated empty; a creation failure is only logged and the File is still
     * returned.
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
     * Returns false for a null or missing path. For a directory, the result is true only if every
     * entry and the directory itself were deleted.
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
                            result &= deleteEntry(fileEntry);
                        }

                        // The directory itself can only be deleted after its entries are gone.
                        result &= path.delete();
                        return result;
                    } else {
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
     * Empties a directory but keeps it; a single file passed here is deleted. An unreadable
     * directory listing gives true.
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
     * Directories are emptied through deleteDirectory before their own delete; the result reflects
     * only the delete of this entry itself, not of its children.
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
     * Same as deleteEntry but recurses through clearDirectory, so inner directories are removed
     * too; the top directory passed to clearDirectory is kept.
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

    public static int getExtraPathDepth(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] segments = path.split(File.separator);
            int currentDepth = segments.length;
            // Paths with up to four separator-split segments count as depth 0; "/a/b/c/d" splits
            // into six segments (one leading empty), giving 2.
            int extra = currentDepth - 4;
            return extra < 0 ? 0 : extra;
        } else {
            return 0;
        }
    }

    public static int getPathSegmentCount(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] segments = path.split(File.separator);
            return segments.length;
        } else {
            return 0;
        }
    }

    /**
     * Depth is the count of segments from splitting the absolute path on the separator, so a
     * leading "/" adds one empty segment. A missing entry is never reported as deep.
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
     * Uses a lower limit than the recursive deletes, which skip entries deeper than 15 segments.
     */
    public static boolean isDeepPath(File entry) {
        return isPathDeeperThan(entry, 13);
    }

    public static String moveFile(String oldPath, String newPath, boolean modifyTime) {
        return moveFileUnique(oldPath, newPath, modifyTime, false);
    }

    public static boolean saveImageToGallery(Context context, File file) {
        if (file != null && context != null) {
            boolean result = false;

            try {
                // result is set right after insertion succeeds, so a later failure to resolve the
                // path or broadcast the scan still returns true.
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                result = true;
                Uri uri = Uri.parse(url);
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
     * Returns the path actually used, which may differ from newPath when the name was taken;
     * returns "" on empty input, a missing or non-file source, a failed rename or any exception.
     * With isForce the rename goes straight to newPath.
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

                                int pos = fileName.lastIndexOf(".");
                                if (pos == -1) {
                                    newFileZ = new File(parent + "/" + fileName + "_copy");
                                } else {
                                    fileName = fileName.substring(0, pos) + "_copy" + fileName.substring(pos, fileName.length());
                                    newFileZ = new File(parent + "/" + fileName);
                                }
                            }
                        }

                        // The timestamp is set on the source before the rename, so the moved file
                        // carries the new time.
                        if (modifyTime) {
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
     * Only single documents that are files are deleted; directories give false.
     */
    public static boolean deleteDocumentUri(Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            DocumentFile file = DocumentFile.fromSingleUri(AppConfig.getApplication(), uri);
            return file != null && file.exists() && file.isFile() ? file.delete() : false;
        } else {
            return false;
        }
    }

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

    public static boolean deleteFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            return deleteFile(file);
        }
    }


}
