package com.lzy.okgo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for OkGo's download records (com.lzy.net:okgo, not served; a database there): each
 * download's Progress, by tag, kept as JSON in SharedPreferences, so that a download cut off
 * goes on where it stopped.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Gson gson = new Gson();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return OkGo.getInstance().getContext().getSharedPreferences("okgo_download", Context.MODE_PRIVATE);
    }

    public Progress get(String tag) {
        String json = prefs().getString(tag, null);
        return json == null ? null : gson.fromJson(json, Progress.class);
    }

    public List<Progress> getAll() {
        List<Progress> all = new ArrayList<>();
        for (Object json : prefs().getAll().values()) {
            all.add(gson.fromJson((String) json, Progress.class));
        }
        return all;
    }

    public void replace(Progress progress) {
        Throwable exception = progress.exception;
        progress.exception = null;
        prefs().edit().putString(progress.tag, gson.toJson(progress)).apply();
        progress.exception = exception;
    }

    public void delete(String tag) {
        prefs().edit().remove(tag).apply();
    }
}
