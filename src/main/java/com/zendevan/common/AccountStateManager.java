package com.zendevan.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user centre's open pages (each BaseActivity adds itself while it lives), so sign-in can
 * close them all at the end.
 */
public class AccountStateManager {
    private static final AccountStateManager INSTANCE = new AccountStateManager();
    /**
     * Holds each page until remove or a finish call drops it.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AccountStateManager getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Closes the pages and forgets them.
     */
    public void clear() {
        finishAll();
    }

    public void finishAll() {
        // Iterates a copy, so a page that calls remove while finishing does not break the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared after finishing, so pages that never removed themselves are dropped too.
        activities.clear();
    }

    public void finishActivity(Class<? extends Activity> type) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match only; subclasses of the type stay open.
            if (activity.getClass() == type) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
