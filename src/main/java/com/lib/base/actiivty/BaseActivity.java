/*
 * Base activity that layers optional behaviour on FragmentActivity, switched on by protected flags
 * that subclasses must set before onCreate runs. On Android 8.0 it detects translucent or floating
 * themes through reflection and clears or ignores fixed orientation requests for them. It can keep
 * the screen on, and it can watch the decor view's layout to report keyboard visibility changes.
 * Fragment helpers add, replace or remove fragments with commits allowed after state is saved,
 * then call the onFragmentAdded and onFragmentRemoved hooks. The stateSaved, destroyed and
 * loadingDialog fields follow the lifecycle, and they steer back presses, isDestroyed() and dialog
 * cleanup.
 */
package com.lib.base.actiivty;

import ui.dialog.LoadingDialog2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lib.base.R;
import com.lib.base.ui.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends FragmentActivity {

    /**
     * Set in onSaveInstanceState and cleared in onResume; while true, back presses finish
     * the activity directly instead of using default back handling.
     */
    protected boolean stateSaved = false;
    /**
     * Chooses a fade over the slide transition in finish(); it has no effect when
     * animationDisabled is true.
     */
    protected boolean useFadeAnimation;
    protected boolean animationDisabled = false;

    /**
     * Set only after super.onDestroy returns, and reported by isDestroyed() in place of the
     * platform value.
     */
    private boolean destroyed = false;

    /**
     * Read once in onCreate before super.onCreate, so a subclass must set it earlier, for example
     * in a field initializer.
     */
    protected boolean keepScreenOnEnabled = false;
    /**
     * Also read only in onCreate; observeKeyboard can register the listener later instead.
     */
    protected boolean keyboardListenerEnabled = false;

    private boolean keyboardListenerAdded = false; // add only once

    /**
     * Last visibility that was reported, so onKeyboardVisibilityChanged fires only when the state
     * flips.
     */
    private boolean keyboardVisible = false;
    /**
     * Reused for every layout pass and created lazily on the first one, so no Rect is allocated
     * per layout.
     */
    private Rect windowVisibleFrame = null;

    private LoadingDialog2 loadingDialog = null;

    /**
     * Static accessors let the anonymous layout listener read and write these private fields.
     */
    static boolean getKeyboardVisible(BaseActivity activity) {
        return activity.keyboardVisible;
    }

    static Rect getWindowVisibleFrame(BaseActivity activity) {
        return activity.windowVisibleFrame;
    }

    static void setKeyboardVisible(BaseActivity activity, boolean visible) {
        activity.keyboardVisible = visible;
    }

    static void setWindowVisibleFrame(BaseActivity activity, Rect frame) {
        activity.windowVisibleFrame = frame;
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON; a missing window or any exception leaves the screen setting
     * unchanged.
     */
    private void keepScreenOn() {
        try {
            Window window = getWindow();
            if (window != null) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Treats the keyboard as visible when the visible frame is more than 200px shorter than the decor view
    private void registerKeyboardListener() {
        // This guard means that calls from both onCreate and observeKeyboard still register only
        // one listener.
        if (keyboardListenerAdded) return;

        try {
            Window window = getWindow();
            if (window == null) return;

            final View decorView = window.getDecorView();
            if (decorView == null) return;

            // The flag is set only once the window and decor view exist, so an early return lets a
            // later call retry.
            keyboardListenerAdded = true;
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getWindowVisibleFrame(BaseActivity.this) == null) {
                        setWindowVisibleFrame(BaseActivity.this, new Rect());
                    }

                    decorView.getWindowVisibleDisplayFrame(getWindowVisibleFrame(BaseActivity.this));
                    // Example: a decor height of 2000 with a visible bottom of 1200 gives a diff
                    // of 800, which counts as visible; a bottom of 1900 gives 100, which counts as
                    // hidden.
                    int diff = (decorView.getHeight() - getWindowVisibleFrame(BaseActivity.this).bottom);
                    boolean visible = (diff > 200);

                    // Repeated layouts with an unchanged state are ignored; only a transition
                    // triggers the callback.
                    if (visible != getKeyboardVisible(BaseActivity.this)) {
                        setKeyboardVisible(BaseActivity.this, visible);
                        onKeyboardVisibilityChanged(visible);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called on the UI thread from the global layout listener each time keyboard visibility flips;
     * empty by default.
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
        // Override me
    }

    /**
     * Uses reflection to write -1 (SCREEN_ORIENTATION_UNSPECIFIED) into Activity's private
     * mActivityInfo, so the activity no longer declares a fixed orientation; returns false when
     * reflection fails.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Resolves the hidden Window styleable array against this activity's theme and passes it to
     * the hidden static ActivityInfo.isTranslucentOrFloating. Any reflection failure yields false,
     * so the Android 8.0 workarounds are skipped.
     */
    private boolean isTranslucentOrFloating() {
        boolean result = false;

        try {
            Field field = Class.forName("com.android.internal.R$styleable").getField("Window");

            int[] ints = (int[]) field.get(null);

            TypedArray ta = obtainStyledAttributes(ints);

            Method method = null;

            method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);

            result = (boolean) method.invoke(null, ta);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Attaches the listener only when both the view and the listener are non-null; a null listener
     * still returns the view. Any exception returns null. The cast is unchecked, so a wrong type
     * fails at the caller's assignment.
     */
    public <T extends View> T findClickableView(@IdRes int id, final View.OnClickListener listener) {
        final T targetView;

        try {
            targetView = (T) super.findViewById(id);
            if (targetView == null || listener == null) return targetView;

            targetView.setOnClickListener(listener);
        } catch (Exception e) {
            return null;
        }

        return targetView;
    }

    /**
     * Same lookup without attaching a listener; exceptions become null.
     */
    public <T extends View> T findViewSafely(@IdRes int id) {
        try {
            return (T) super.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * commitNowAllowingStateLoss runs the transaction synchronously, even after state is saved.
     * Any throwable is swallowed, and in that case onFragmentAdded is not called.
     */
    protected void addFragmentWithTag(@IdRes int container, Fragment fragment, String tag) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();

            fragmentTransaction.add(container, fragment, tag);
            fragmentTransaction.commitNowAllowingStateLoss();
            onFragmentAdded();
        } catch (Throwable ex) {
        }
    }

    /**
     * Same as addFragmentWithTag, with the enter and exit animations set before the add.
     */
    protected void addFragmentWithAnimation(@IdRes int container, Fragment fragment, String tag, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.setCustomAnimations(enterAnim, exitAnim).add(container, fragment, tag);
            fragmentTransaction.commitNowAllowingStateLoss();
            onFragmentAdded();
        } catch (Throwable ex) {
        }
    }

    /**
     * Adds without a tag, so the tag-based remove helpers cannot find this fragment later.
     */
    protected void addFragment(@IdRes int container, Fragment fragment) {
        addFragmentWithTag(container, fragment, null);
    }

    protected boolean canSwipeBack() {
        return false;
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow super.finish() to apply to this exit; both slide
        // and fade are skipped when animationDisabled is true.
        super.finish();
        if (!animationDisabled) {
            if (!useFadeAnimation) overridePendingTransition(R.anim.translate_activity_in_anti, R.anim.translate_activity_out_anti);
            else overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public boolean isDestroyed() {
        // Returns the local flag, which stays false until super.onDestroy has returned.
        return destroyed;
    }

    @Override
    public void onBackPressed() {
        // Finishing directly skips fragment back-stack handling while state is saved.
        if (stateSaved) finish();
        else super.onBackPressed();
    }

    /**
     * Hook run after an add or replace commit that did not throw; empty by default.
     */
    protected void onFragmentAdded() {

    }

    /**
     * Hook run by the remove helpers; some of them call it even when nothing was removed.
     */
    protected void onFragmentRemoved() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the cleared orientation is already in place while the
        // platform creates the activity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }

        // Then apply screenOn and super.onCreate()
        if (keepScreenOnEnabled) {
            keepScreenOn();
        }
        super.onCreate(savedInstanceState);
        if (keyboardListenerEnabled) {
            // Runs after super.onCreate; getDecorView creates the decor view if setContentView has
            // not run yet.
            registerKeyboardListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog first, so its window is not left attached after the
        // activity is gone.
        toggleLoading(false);
        super.onDestroy();
        // Set after super.onDestroy, so isDestroyed() is still false while subclass onDestroy code
        // runs before it calls super.
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after super.onResume, so back presses use default handling again.
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Exceptions from state saving are swallowed; stateSaved is set either way.
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable ex) {
        }

        stateSaved = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            // On Android 8.0 a translucent or floating activity drops orientation requests; other
            // failures are printed and the request is lost.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                if (isTranslucentOrFloating()) return;
            }
            super.setRequestedOrientation(requestedOrientation);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    protected void removeFragmentWithAnimation(Fragment fragment, @AnimRes @AnimatorRes int enterAnim, @AnimRes @AnimatorRes int exitAnim) {
        // onFragmentRemoved runs only when the fragment was actually attached.
        if (null != fragment && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim).remove(fragment).commitAllowingStateLoss();
            onFragmentRemoved();
        }
    }

    protected void removeFragmentByTag(String tag) {
        // An empty or null tag returns before the hook; otherwise the hook runs even if no
        // fragment matches the tag.
        if (TextUtils.isEmpty(tag)) return;
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);

        if (null != fragment && fragment.isAdded()) {
            // commitAllowingStateLoss schedules the removal instead of running it now, so the
            // fragment may still be attached when the hook runs.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        onFragmentRemoved();
    }

    protected void removeFragmentByTagWithAnimation(String tag, @AnimRes @AnimatorRes int enterAnim, @AnimRes @AnimatorRes int exitAnim) {
        if (TextUtils.isEmpty(tag)) return;
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);

        if (null != fragment && fragment.isAdded()) {
            manager.beginTransaction().setCustomAnimations(enterAnim, exitAnim).remove(fragment).commitAllowingStateLoss();
        }
        onFragmentRemoved();
    }

    protected void removeFragment(String tag, BaseFragment fragment) {
        if (TextUtils.isEmpty(tag)) return;
        FragmentManager manager = getSupportFragmentManager();
        Fragment mFragment = manager.findFragmentByTag(tag);

        // The fragment found by tag wins; the passed instance is removed only when the tag finds
        // no attached fragment.
        if (null != mFragment && mFragment.isAdded()) {
            manager.beginTransaction().remove(mFragment).commitAllowingStateLoss();
        } else if (null != fragment && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        onFragmentRemoved();
    }

    protected void removeFragmentsByTag(String... tags) {
        if (tags == null || tags.length == 0) return;
        // Each tag gets its own transaction, and the hook runs once after the loop however many
        // fragments were removed.
        for (String tag : tags) {
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);

            if (null != fragment && fragment.isAdded()) {
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        onFragmentRemoved();
    }

    public void setAnimationDisabled(boolean animationDisabled) {
        this.animationDisabled = animationDisabled;
    }

    protected void replaceFragment(@IdRes int targetId, Fragment fragment) {
        replaceFragmentWithTag(targetId, fragment, null);
    }

    /**
     * replace removes the fragments already in targetId's container before adding, with the same
     * synchronous commit and swallowed failures as addFragmentWithTag.
     */
    protected void replaceFragmentWithTag(@IdRes int targetId, Fragment fragment, String tag) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(targetId, fragment, tag);
            fragmentTransaction.commitNowAllowingStateLoss();
            onFragmentAdded();
        } catch (Throwable ex) {
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Any failure, such as no activity handling the intent, is swallowed without a report.
            super.startActivity(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Passing false does not unregister an existing listener.
     */
    public void observeKeyboard(boolean enable) {
        if (enable) registerKeyboardListener();
    }

    /**
     * Keeps at most one dialog: showing again reuses it, hiding dismisses it and drops the
     * reference, and repeated calls do nothing.
     */
    protected void toggleLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog2.showLoading(BaseActivity.this);
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    public interface FragmentListener {
        void dismissFragment();
    }
}
