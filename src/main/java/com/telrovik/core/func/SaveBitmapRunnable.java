/*
 * Writes a bitmap to storage on whatever thread runs this task, then reports the resulting path to
 * an optional listener on the activity's UI thread. The activity is held only through a weak
 * reference, so a queued task does not keep it alive. The report is skipped when the activity is
 * reported destroyed.
 */
package com.telrovik.core.func;

import android.app.Activity;
import android.graphics.Bitmap;

import app.env.util.ActivityUtils;
import com.telrovik.core.bean.FeatureEntryData;
import com.telrovik.core.storage.MStorage;

import java.lang.ref.WeakReference;

public class SaveBitmapRunnable implements Runnable {
    private boolean cancelled;
    private SaveBitmapListener listener;
    private WeakReference<Activity> activityRef;
    private FeatureEntryData featureData;
    private int progress;
    private Bitmap bitmap;

    public interface SaveBitmapListener {

        void onFinished(String url);
    }

    public void setListener(SaveBitmapListener listener) {
        this.listener = listener;
    }

    public SaveBitmapRunnable(Activity act, Bitmap bitmap, FeatureEntryData data,int progress) {
        activityRef = new WeakReference<>(act);
        this.bitmap = bitmap;
        this.featureData = data;
        this.cancelled = false;
        this.progress = progress;
    }

    private void notifyFinished(String imgPath) {
        if (listener != null) {
            listener.onFinished(imgPath);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Missing feature data or an earlier cancel() ends the task before anything is written.
        // Cancelling after this point has no effect.
        if (featureData == null) {
            return;
        }

        if (cancelled) {
            return;
        }
        String imgPath = MStorage.INSTANCE.writeBitmap(bitmap);
        Activity activity = activityRef.get();
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            activity.runOnUiThread(() -> notifyFinished(imgPath));
        }
    }
}
