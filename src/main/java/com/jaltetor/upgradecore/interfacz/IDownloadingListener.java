package com.jaltetor.upgradecore.interfacz;

/**
 * The downloading dialog, as DownloadEngine drives it.
 */
public interface IDownloadingListener {
    /**
     * Shows the progress value exactly as DownloadEngine passes it.
     */
    void setProgress(int progress);

    void closeDownloadingDialog();
}
