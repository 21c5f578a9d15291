package com.lzy.okgo.model;

import com.lzy.okgo.request.GetRequest;

import java.io.File;

/**
 * Stands in for OkGo's Progress (com.lzy.net:okgo, not served): the state of one download.
 */
public class Progress {
    /**
     * Lacks OkGo's WAITING and PAUSE states.
     */
    public static final int NONE = 0;
    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public transient Throwable exception;
    public transient GetRequest<File> request;
}
