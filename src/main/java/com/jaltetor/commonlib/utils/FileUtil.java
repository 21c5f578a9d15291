/*
 * Helpers for the upgrade's files: copying one file onto another through NIO channels, making a
 * file readable by every user, and deleting a file, each returning false rather than failing when
 * the file is absent.
 */
package com.jaltetor.commonlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {

    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            // One transferFrom call of in.size() bytes from position 0; FileOutputStream empties
            // dest first, and both channels close even if the transfer throws.
            out.transferFrom(in, 0, in.size());
        }
    }

    /** Makes the file readable by all, for the package installer. */
    public static boolean grantFilePermission(String path) {
        File file = new File(path);
        // setReadable(true, false) drops the owner-only restriction; false when the file is
        // missing or the change is refused.
        return file.exists() && file.setReadable(true, false);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }
}
