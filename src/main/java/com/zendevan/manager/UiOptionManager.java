/*
 * Process-wide registry that fans UI actions out to registered UiOptionActionCallBack objects.
 * hideLoadingAll and enterNextPage call the matching method on each callback in registration
 * order. The single instance is created lazily in getInstance with double-checked locking on the
 * class, and the volatile field ensures other threads see a fully built object.
 */
package com.zendevan.manager;

import com.zendevan.callback.UiOptionActionCallBack;

import java.util.concurrent.CopyOnWriteArrayList;

public class UiOptionManager {

    private static volatile UiOptionManager instance;

    private UiOptionManager() {

    }

    /**
     * A copy-on-write list lets a callback be added or removed while a broadcast loop runs; the
     * loop keeps iterating over the snapshot it started with.
     */
    private CopyOnWriteArrayList<UiOptionActionCallBack> callbacks = new CopyOnWriteArrayList<>();

    public static UiOptionManager getInstance() {
        if (instance == null) {
            synchronized (UiOptionManager.class) {
                if (instance == null) {
                    instance = new UiOptionManager();
                }
            }
        }
        return instance;
    }

    public void addCallback(UiOptionActionCallBack callBack) {
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
        }
        // Duplicates are ignored, so a callback registered twice is still called only once per
        // broadcast.
        if (!callbacks.contains(callBack)) {
            callbacks.add(callBack);
        }
    }
    public void removeCallback(UiOptionActionCallBack callBack) {
        if (callbacks != null && callbacks.size() != 0) {
            if (callbacks.contains(callBack)) {
                callbacks.remove(callBack);
            }
        }
    }

    public void hideLoadingAll() {
        if(callbacks != null && callbacks.size() != 0){
            for(UiOptionActionCallBack call : callbacks){
                call.hideLoadingDlg();
            }
        }
    }
    public void enterNextPage() {
        if(callbacks != null && callbacks.size() != 0){
            for(UiOptionActionCallBack call : callbacks){
                call.enterNextPage();
            }
        }
    }
}
