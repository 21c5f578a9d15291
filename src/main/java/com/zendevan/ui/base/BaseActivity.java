/*
 * Runs a fixed start-up sequence for each user-centre page, which subclasses fill in through the
 * abstract hooks. A main-thread handler carries the page's delayed tasks and is emptied on
 * destroy. The page is added to AccountStateManager's set when created and removed when destroyed.
 */
package com.zendevan.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zendevan.common.AccountStateManager;

/**
 * The user centre's pages: arguments, then the layout, then views, events and the first request.
 * Each page is kept by AccountStateManager while it lives.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract int provideContentView();

    protected abstract void onViewInitialized();

    protected abstract void bindEvent();

    protected abstract void performDataRequest();

    protected void onHandleArguments(@NonNull Bundle arguments) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountStateManager.getInstance().add(this);
        // A missing intent or missing extras becomes an empty Bundle, so onHandleArguments never
        // receives null.
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        onHandleArguments(extras == null ? new Bundle() : extras);
        // The layout must be set before onViewInitialized, which looks up views that exist only
        // after this call.
        setContentView(provideContentView());
        onViewInitialized();
        bindEvent();
        performDataRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token clears every pending callback and message, so delayed runnables posted
        // through handlerPostDelayed never run against a destroyed page.
        handler.removeCallbacksAndMessages(null);
        AccountStateManager.getInstance().remove(this);
    }

    public void handlerPostDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void handlerRemoveCallback(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
