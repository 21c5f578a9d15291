package com.lzy.okserver;

import com.lzy.okgo.model.Progress;

/**
 * Stands in for OkServer's ProgressListener (com.lzy.net:okserver, not served).
 */
public interface ProgressListener<T> {
    void onStart(Progress progress);

    void onProgress(Progress progress);

    void onError(Progress progress);

    void onFinish(T t, Progress progress);

    void onRemove(Progress progress);
}
