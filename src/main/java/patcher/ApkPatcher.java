package patcher;

import com.jaltetor.upgradecore.archive.IPatch;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Applies a bsdiff diff package (BSDIFF40) to the old APK, through jbsdiff's bspatch.
 */
public class ApkPatcher implements IPatch {

    @Override
    public void patch(String oldFile, String diffFile, String newFile) throws Exception {
        // Both input files are read whole into memory. newFile is created or overwritten, and the
        // stream is closed even when patching throws.
        try (OutputStream out = new FileOutputStream(newFile)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldFile)), Files.readAllBytes(Paths.get(diffFile)), out);
        }
    }
}
