package com.jaltetor.upgradecore.archive;

/**
 * Applies a diff package to an old APK, writing the new one.
 */
public interface IPatch {
    /**
     * All three are paths. newFile is written, and any failure is thrown to the caller.
     */
    void patch(String oldFile, String diffFile, String newFile) throws Exception;
}
