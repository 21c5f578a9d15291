/*
 * Extends BaseActivity so content draws under a coloured status bar while the content root keeps
 * its space through fitsSystemWindows. onCreate and initWindow apply the visibility flags, the
 * bar-background window flag and the colour, and then hand the activity to StatusBarUtils2. The
 * setContentView overloads mark the root view to fit system windows. Subclasses steer this through
 * immersiveEnabled, getStatusBarColor and getSystemUiFlags. The colour and restore methods change
 * the same window state afterwards, so whichever runs last decides the result.
 */
package com.lib.base.actiivty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lib.base.R;
import com.lib.base.util.StatusBarUtils2;

public class ImmersiveActivity extends BaseActivity {
    /**
     * Read on each call to these methods and to setContentView, so it must be set before onCreate
     * to affect the initial setup.
     */
    protected boolean immersiveEnabled = true;
    /**
     * Lets onPostCreate run the StatusBarUtils2 icon call even when immersiveEnabled is false.
     */
    protected boolean immersiveOnPostCreate = true;

    protected View rootView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyImmersive() {
        if (!immersiveEnabled) return;

        // With the default flags this becomes LAYOUT_FULLSCREEN plus LIGHT_STATUS_BAR: content
        // draws under the status bar, with dark status bar icons requested.
        int systemUiVis = getSystemUiFlags() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVis);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getStatusBarColor());

        StatusBarUtils2.setStatusBarDarkIconForBrand(this);
    }

    private boolean isImmersiveEnabled() {
        return immersiveEnabled;
    }

    /**
     * Override to change the colour that applyImmersive uses; the default is R.color.white.
     */
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setImmersiveStatusBarColor(int color) {
        if (!immersiveEnabled) return;

        int systemUiVis = getSystemUiFlags() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVis);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);

        StatusBarUtils2.setStatusBarDarkIconForBrand(this);

        // Runs last, so the light flag just set is cleared again and the icon setting made by
        // restoreStatusBar is what remains.
        restoreStatusBar();
    }

    protected void restoreStatusBar() {
        if (!immersiveEnabled) return;

        // Masks out the light flag: if getSystemUiFlags returned
        // LAYOUT_FULLSCREEN|LIGHT_STATUS_BAR, only LAYOUT_FULLSCREEN is applied.
        int systemUiVis = getSystemUiFlags() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView().setSystemUiVisibility(systemUiVis);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        StatusBarUtils2.setStatusBarDarkIcon(this, false);
    }

    /**
     * Changes only the colour; the visibility flags and window flags stay as they are.
     */
    protected void setStatusBarColorRes(@ColorRes int colorRes) {
        if (!immersiveEnabled) return;

        int color = ContextCompat.getColor(this, colorRes);
        getWindow().setStatusBarColor(color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void applyTransparentStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        StatusBarUtils2.setStatusBarDarkIconForBrand(this);
    }

    /**
     * Applies the window setup again, after a subclass changed immersiveEnabled or its colours.
     */
    protected void initWindow() {
        applyImmersive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so BaseActivity's orientation, screen-on and keyboard setup
        // happen first.
        applyImmersive();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Because immersiveOnPostCreate defaults to true, this runs even when immersive mode is
        // off.
        if (immersiveEnabled || immersiveOnPostCreate) {
            StatusBarUtils2.setStatusBarDarkIconForBrand(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The layout root is child 0 of android.R.id.content only after inflation, so this check
        // must follow super.setContentView.
        if (isImmersiveEnabled()) {
            View customLayout = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            if (customLayout != null) customLayout.setFitsSystemWindows(true);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setContentView(View view) {
        // The flag is set before attaching, so the view fits system windows from its first layout.
        if (isImmersiveEnabled()) {
            view.setFitsSystemWindows(true);
        }

        super.setContentView(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (isImmersiveEnabled()) {
            view.setFitsSystemWindows(true);
        }

        super.setContentView(view, params);
    }
}
