/*
 * A lazily created singleton keeps one OkHttp builder and caches the client built from it.
 * getBuilder drops the cached client, so the next getOKHttpClient rebuilds with whatever was
 * changed. execute queues a request, lets the callback parse the body on OkHttp's thread, and
 * sends every outcome through deliver. setCertificates installs an SSL socket factory through
 * getBuilder, so calls started after it use a rebuilt client while calls already made keep the old
 * one. cancelTag matches calls by the tag each request was built with.
 */
package com.zendevan.library1.network;

import android.os.Handler;
import android.os.Looper;

import com.zendevan.library1.network.callback.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The user centre's one OkHttp client. Results come back on the main thread unless the callback
 * opts out (enableDelegate false).
 */
public class OKHttpClientManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile OKHttpClientManager instance;
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private Call call;

    public static OKHttpClientManager getInstance() {
        if (instance == null) {
            synchronized (OKHttpClientManager.class) {
                if (instance == null) {
                    instance = new OKHttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Changes made through the builder reach the client built next.
     */
    public synchronized OkHttpClient.Builder getBuilder() {
        // Clearing the cached client makes the next getOKHttpClient build a fresh one with the
        // caller's builder changes; a client handed out earlier keeps its old settings.
        client = null;
        return builder;
    }

    /**
     * Synchronized together with getBuilder, so a build never interleaves with the reset of the
     * cached client.
     */
    public synchronized OkHttpClient getOKHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    /**
     * The call started last.
     */
    public Call getCall() {
        return call;
    }

    /**
     * The tag must not be null, since tag.equals is called on it; requests built without a tag
     * never match.
     */
    public void cancelTag(String tag) {
        for (Call c : getOKHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(c.request().tag())) c.cancel();
        }
        // Running calls are checked as well, so a request already in flight is cancelled and its
        // onFailure reports onCancel.
        for (Call c : getOKHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(c.request().tag())) c.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    public void execute(Request request, ResultCallback resultCallback) {
        // A null callback falls back to the shared default, so nothing below needs a null check.
        final ResultCallback callback = resultCallback == null ? ResultCallback.DEFAULT_REQUEST_CALLBACK : resultCallback;
        // Runs on the caller's thread, before the call is queued.
        callback.onBeforeRequest(request);
        call = getOKHttpClient().newCall(request);
        // enqueue returns at once; both callbacks below run later on OkHttp's dispatcher threads.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, () -> {
                    // A call cancelled through cancelTag fails with an IOException too; checking
                    // isCanceled reports it as onCancel instead of onError.
                    if (c.isCanceled()) {
                        callback.onCancel();
                    } else {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // Any status outside 200..299, for example 404, becomes an IOException reading
                    // "HTTP 404" and reaches onError, not parseNetworkResponse.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is parsed here on the OkHttp thread, before the finally closes the
                    // response; only the parsed result crosses to the delivery thread.
                    Object result = callback.parseNetworkResponse(response);
                    deliver(callback, () -> {
                        // onAfterRequest follows only a successful response; errors and cancels
                        // never reach it.
                        callback.onResponse(result);
                        callback.onAfterRequest();
                    });
                } catch (Exception e) {
                    deliver(callback, () -> callback.onError(e));
                } finally {
                    // Closed on every path, so parseNetworkResponse must finish reading the body
                    // before it returns.
                    response.close();
                }
            }
        });
    }

    private void deliver(ResultCallback callback, Runnable runnable) {
        // With enableDelegate true the runnable is posted to the main looper; otherwise it runs at
        // once on the OkHttp thread.
        if (callback.enableDelegate) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Trusts only the given certificates; a BKS key store with its password adds a client key.
     */
    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory store, which is then filled with the
            // given certificates.
            trustStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                Certificate cert = factory.generateCertificate(certificate);
                // Entries are named "0", "1", and so on in array order; each stream is closed once
                // it has been read.
                trustStore.setCertificateEntry(Integer.toString(index++), cert);
                certificate.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            KeyManagerFactory kmf = null;
            if (bksFile != null) {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                // A null password loads the key store without one.
                keyStore.load(bksFile, password == null ? null : password.toCharArray());
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password == null ? null : password.toCharArray());
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom lets
            // the platform choose its default.
            context.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // Going through getBuilder drops the cached client, so the next one is built with this
            // factory; the first trust manager is taken as the X509 one.
            getBuilder().sslSocketFactory(context.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]);
        } catch (Exception e) {
            // Any failure is wrapped and rethrown; if it happens before the builder call above,
            // the builder is left as it was.
            throw new IllegalStateException("Certificates could not be loaded", e);
        }
    }
}
