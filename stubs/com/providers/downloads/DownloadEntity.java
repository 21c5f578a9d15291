package com.providers.downloads;

/**
 * Stands in for the download library's record (com.providers.downloads, not served): a download's
 * URL, status (1 pending, 2 running, 4 paused, 8 success, 16 failed, 32 cancelled) and file.
 */
public class DownloadEntity {
    public String mUri;
    public int mStatus;
    public String mActualDes;
}
