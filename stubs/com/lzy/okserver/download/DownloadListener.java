package com.lzy.okserver.download;

import com.lzy.okserver.ProgressListener;

import java.io.File;

/**
 * Stands in for OkServer's DownloadListener (com.lzy.net:okserver, not served): a task's
 * listener, registered under its tag.
 */
public abstract class DownloadListener implements ProgressListener<File> {
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }
}
