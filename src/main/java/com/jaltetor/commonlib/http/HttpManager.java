/*
 * init must run first: it builds an OkHttpClient with 15-second connect and read timeouts and
 * parses the server address. startHttpForPost sends params as a form body asynchronously. The body
 * is read and converted on OkHttp's thread, and only the success or error call is posted to the
 * main thread. Transport failures and unreadable bodies report code 601, and other non-2xx answers
 * report the HTTP status and message.
 */
package com.jaltetor.commonlib.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.jaltetor.commonlib.R;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The upgrade library's network: form POSTs to the upgrade server, whose address is the setting
 * upgrade_server_base_url (res/values/config.xml); the path of the URL given is kept. Answers
 * come back on the main thread.
 */
public class HttpManager {
    /**
     * Both stay null until init, and startHttpForPost dereferences both.
     */
    private static OkHttpClient client;
    private static HttpUrl server;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        OkGo.getInstance().init(application);
        client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        server = HttpUrl.get(application.getString(R.string.upgrade_server_base_url));
    }

    public static void startHttpForPost(String url, Map<String, String> params, final NormalJsonCallback callback, String key) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field instead of being dropped.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // Only the scheme, host and port come from the configured server; the path and query of
        // url are kept, so a url naming another host still goes to the server.
        HttpUrl target = HttpUrl.get(url).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
        client.newCall(new Request.Builder().url(target).tag(key).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // 601: network error
                mainHandler.post(() -> callback.onError(601, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (final IOException e) {
                    // 601: network error
                    mainHandler.post(() -> callback.onError(601, e.toString()));
                    return;
                }
                if (response.isSuccessful()) {
                    // convert parses here, off the main thread; when it yields null, onBaseSuccess
                    // still receives that null.
                    final Object data = callback.convert(body);
                    mainHandler.post(() -> callback.onBaseSuccess(data));
                } else {
                    mainHandler.post(() -> callback.onError(code, response.message()));
                }
            }
        });
    }
}
