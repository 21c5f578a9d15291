package com.providers.downloads;

/**
 * Stands in for the download library's listener (com.providers.downloads, not served): told of a
 * download's destination, progress and status (2 running, 4 paused, 8 success, 16 failed, 32 cancelled).
 */
public interface DownloadNotifier {
    void notifyPathChange(String newPath);

    void notifyProgress(long downloaded, long total, long speed);

    void notifyStatus(int status, int reason);
}
