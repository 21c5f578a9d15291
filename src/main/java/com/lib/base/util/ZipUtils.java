package com.lib.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    /**
     * Unpacks the archive into the folder; the names of the files written, relative to it, or null
     * when the archive can't be read. Entries that would land outside the folder are skipped.
     */
    public static List<String> unzip(String zipPath, String destDir) {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            // Canonical paths resolve ".." and links, so the prefix test below compares real
            // locations.
            File dest = new File(destDir).getCanonicalFile();
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                // The trailing separator keeps a sibling such as "dest2" from passing as inside
                // "dest". An entry that names the folder itself is skipped too.
                if (!out.getPath().startsWith(dest.getPath() + File.separator)) continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // in.read stops at the end of the current entry, not at the end of the
                    // archive.
                    for (int n; (n = in.read(buffer)) != -1; ) os.write(buffer, 0, n);
                }
                names.add(entry.getName());
            }
            return names;
        } catch (IOException e) {
            e.printStackTrace();
            // Files already written before a failure are left in place.
            return null;
        }
    }
}
