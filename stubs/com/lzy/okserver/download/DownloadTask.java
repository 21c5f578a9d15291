/*
 * run() executes on a pool of three threads shared by every task. It writes through a
 * RandomAccessFile from the resume offset and stops between reads once remove() has set the flag.
 * Starting from 0, the record is saved and onProgress posted once 65,536 bytes are in, then again
 * at each further 64 KiB. An answer other than 206 resets the offset to 0 and truncates the file.
 * A failure is saved and reported only if the task was not removed.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stands in for OkServer's DownloadTask (com.lzy.net:okserver, not served): downloads the URL
 * with OkHttp into the folder, under the URL's file name, going on from the bytes a saved record
 * already has (a Range request); its record is kept in DownloadManager. Listeners are called on
 * the main thread.
 */
public class DownloadTask implements Runnable {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private volatile boolean removed;
    public Progress progress;

    public DownloadTask(String tag, GetRequest<File> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    /** Takes up a saved record of the same download while this task has not started. */
    public void takeUp(Progress saved) {
        if (progress.status == Progress.NONE && saved.url != null && saved.url.equals(progress.url)) {
            saved.status = Progress.NONE;
            progress = saved;
        }
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void start() {
        if (progress.status == Progress.LOADING) {
            return;
        }
        progress.status = Progress.LOADING;
        post(l -> l.onStart(progress));
        executor.execute(this);
    }

    public DownloadTask remove(boolean isDeleteFile) {
        removed = true;
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        DownloadManager.getInstance().delete(progress.tag);
        DownloadTask task = OkDownload.getInstance().removeTask(progress.tag);
        post(l -> l.onRemove(progress));
        return task;
    }

    @Override
    public void run() {
        try {
            String fileName = progress.fileName != null ? progress.fileName : HttpUrl.get(progress.url).pathSegments().get(HttpUrl.get(progress.url).pathSize() - 1);
            File file = progress.filePath != null ? new File(progress.filePath) : new File(progress.folder, fileName);
            long start = file.exists() && progress.currentSize > 0 && progress.currentSize <= file.length() ? progress.currentSize : 0;
            Request.Builder request = new Request.Builder().url(progress.url);
            if (start > 0) {
                request.header("Range", "bytes=" + start + "-");
            }
            try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " for " + progress.url);
                }
                if (response.code() != 206) {
                    start = 0;
                }
                file.getParentFile().mkdirs();
                progress.fileName = fileName;
                progress.filePath = file.getAbsolutePath();
                progress.totalSize = start + response.body().contentLength();
                progress.currentSize = start;
                try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = response.body().byteStream()) {
                    out.setLength(start);
                    out.seek(start);
                    byte[] buffer = new byte[8192];
                    long reported = 0;
                    for (int n; !removed && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                        progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                        if (progress.currentSize - reported >= 64 * 1024) {
                            reported = progress.currentSize;
                            save();
                            post(l -> l.onProgress(progress));
                        }
                    }
                }
            }
            if (removed) {
                return;
            }
            progress.fraction = 1;
            progress.status = Progress.FINISH;
            save();
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(file, progress));
        } catch (IOException | RuntimeException e) {
            progress.status = Progress.ERROR;
            progress.exception = e;
            if (!removed) {
                save();
                post(l -> l.onError(progress));
            }
        }
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    private void post(Call call) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners.values()) {
                call.on(listener);
            }
        });
    }
}
