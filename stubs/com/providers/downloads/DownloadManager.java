/*
 * forceDownload deletes the file and resumeDownload takes the first record for the URL; both then
 * save status 1, post the path and start a new thread. run marks status 2, asks for a Range from
 * the file's length, and rewrites from byte 0 when the answer is not 206. Each buffer posts
 * progress, with total -1 when the length is unknown and speed as bytes this run per elapsed
 * second, e.g. 1,048,576 bytes in 500 ms give 2,097,152. Records are keyed by URL, so a later
 * download of that URL replaces the earlier record, and statuses always carry reason 0.
 */
package com.providers.downloads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Stands in for the download library (com.providers.downloads, a renamed DownloadProvider, not
 * served): downloads for real with OkHttp on a thread of its own, going on from a partial file with
 * Range on resume; records (DownloadEntity, by URL) are kept as JSON in SharedPreferences; the
 * notifier is called on the main thread.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug;

    private DownloadManager(Context context) {
        prefs = context.getSharedPreferences("provider_downloads", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context.getApplicationContext());
        return instance;
    }

    public static class Query {
        String uri;

        public Query setFilterByUri(String uri) {
            this.uri = uri;
            return this;
        }
    }

    public static class Request {
        final String url;
        String path;

        public Request(String url) {
            this.url = url;
        }

        public Request setDestinationUri(Uri uri) {
            path = uri.getPath();
            return this;
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Downloads cut off by the end of the process are marked paused, to be resumed. */
    public synchronized void initDownloadStatus() {
        for (DownloadEntity entity : all()) {
            if (entity.mStatus == 1 || entity.mStatus == 2) save(entity, 4);
        }
    }

    public synchronized List<DownloadEntity> query(Query query) {
        List<DownloadEntity> found = new ArrayList<>();
        for (DownloadEntity entity : all()) {
            if (query.uri == null || query.uri.equals(entity.mUri)) found.add(entity);
        }
        return found;
    }

    /** Downloads the URL afresh to the request's path. */
    public void forceDownload(Request request, DownloadNotifier notifier) {
        DownloadEntity entity = new DownloadEntity();
        entity.mUri = request.url;
        entity.mActualDes = request.path;
        new File(request.path).delete();
        start(entity, notifier);
    }

    /** Goes on with a recorded download of the URL from where its file stops. */
    public void resumeDownload(String url, DownloadNotifier notifier) {
        Query query = new Query().setFilterByUri(url);
        List<DownloadEntity> entities = query(query);
        if (entities.isEmpty()) {
            notify(notifier, 16);
            return;
        }
        start(entities.get(0), notifier);
    }

    private void start(DownloadEntity entity, DownloadNotifier notifier) {
        save(entity, 1);
        main.post(() -> notifier.notifyPathChange(entity.mActualDes));
        new Thread(() -> run(entity, notifier), TAG).start();
    }

    private void run(DownloadEntity entity, DownloadNotifier notifier) {
        File file = new File(entity.mActualDes);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        long done = file.length();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(entity.mUri);
        if (done > 0) builder.header("Range", "bytes=" + done + "-");
        save(entity, 2);
        notify(notifier, 2);
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
            boolean append = response.code() == 206;
            if (!append) done = 0;
            long length = response.body().contentLength();
            long total = length < 0 ? -1 : done + length;
            long start = System.currentTimeMillis();
            long got = 0;
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    got += n;
                    long d = done, speed = got * 1000 / Math.max(1, System.currentTimeMillis() - start);
                    main.post(() -> notifier.notifyProgress(d, total, speed));
                }
            }
            save(entity, 8);
            notify(notifier, 8);
        } catch (Exception e) {
            if (debug) Log.d(TAG, "download failed: " + entity.mUri, e);
            save(entity, 16);
            notify(notifier, 16);
        }
    }

    private void notify(DownloadNotifier notifier, int status) {
        main.post(() -> notifier.notifyStatus(status, 0));
    }

    private synchronized void save(DownloadEntity entity, int status) {
        entity.mStatus = status;
        prefs.edit().putString(entity.mUri, gson.toJson(entity)).commit();
    }

    private List<DownloadEntity> all() {
        List<DownloadEntity> all = new ArrayList<>();
        for (Object json : prefs.getAll().values()) all.add(gson.fromJson((String) json, DownloadEntity.class));
        return all;
    }
}
