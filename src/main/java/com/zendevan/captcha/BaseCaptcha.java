/*
 * Ties a captcha's cleanup to an activity: binding registers the captcha as a lifecycle observer,
 * and the activity's ON_DESTROY event calls the subclass's release.
 */
package com.zendevan.captcha;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public abstract class BaseCaptcha implements CaptchaDialog, LifecycleObserver {


    public abstract void release();

    @Override
    public void bindActivity(FragmentActivity activity) {
        registerLifecycle(activity);
    }

    /**
     * With a null activity or a failed registration, release is never triggered by the lifecycle.
     */
    private void registerLifecycle(FragmentActivity activity) {
        if (activity != null) {
            try {
                Lifecycle lifecycle = activity.getLifecycle();
                lifecycle.addObserver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        release();
    }
}
