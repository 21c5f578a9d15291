package app.env.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * Class to manage status and navigation bar tint effects when using KitKat
 * translucent system UI modes.
 */
public class StatusBarTintManager {

    // status bar tint view自定义TAG
    public static final String TINT_VIEW_TAG = "tag_status_bar_tint_view";

    /**
     * Default tint color for SystemBar
     */
    public static final int TINT_COLOR = 0x99000000;

    public final SystemBarConfig config;
    /**
     * Records the requested state even when no tint view exists, so it can read true while nothing
     * is shown.
     */
    public boolean statusBarTintVisible = false;
    public boolean navBarTintVisible = false;
    /**
     * False means the matching tint view was never created and stays null; every setter checks
     * this flag before touching the view.
     */
    public boolean hasStatusBarTint = false;
    public boolean hasNavBarTint = false;

    public View statusBarTintView;
    public View navBarTintView;

    public static String hardwareKeysProp = null;

    static {
        // Read once per class load through reflection because SystemProperties is hidden; any
        // failure leaves null, and hasNavigationBar then relies on the framework resource alone.
        try {
            Class sysProp = Class.forName("android.os.SystemProperties");
            Method getMethod = sysProp.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);
            hardwareKeysProp = (String) getMethod.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable ex) {
            hardwareKeysProp = null;
        }
    }

    public static String getHardwareKeys() {
        return hardwareKeysProp;
    }

    /**
     * Constructor.
     *
     * @param activity The host activity.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarTintManager(Activity activity) {

        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

        // 判断是否开启透明状态栏和透明导航栏
        TypedArray typedArray = activity.obtainStyledAttributes(new int[] {
                android.R.attr.windowTranslucentStatus,
                android.R.attr.windowTranslucentNavigation
        });
        // Recycled in finally so the TypedArray is returned even if a lookup throws.
        try {
            hasStatusBarTint = typedArray.getBoolean(0, false);
            hasNavBarTint = typedArray.getBoolean(1, false);
        } finally {
            typedArray.recycle();
        }

        // Window flags can only turn tinting on; they never clear a theme value of true.
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if ((winParams.flags & bits) != 0) {
            hasStatusBarTint = true;
        }
        if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            hasNavBarTint = true;
        }

        // Built before the views are added, since both add methods read sizes from config.
        config = new SystemBarConfig(activity, hasStatusBarTint, hasNavBarTint);
        // 更新导航栏状态
        if (!config.isNavBarPresent()) {
            // A translucent flag alone is not enough: with no navigation bar height there is
            // nothing to tint.
            hasNavBarTint = false;
        }

        // The status view is added only after hasNavBarTint is settled, because its right margin
        // depends on it.
        if (hasStatusBarTint) {
            addStatusTintView(activity, decorViewGroup);
        }
        if (hasNavBarTint) {
            addNavTintView(activity, decorViewGroup);
        }


    }

    /**
     * Adds the hidden status bar tint view to the top of the decor view.
     * @param context
     * @param decorViewGroup
     */
    private void addStatusTintView(Context context, ViewGroup decorViewGroup){
        statusBarTintView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        // When the navigation bar runs down the right edge, the margin keeps the status tint from
        // covering it.
        if (hasNavBarTint && !config.isTablet()) {
            params.rightMargin = config.getNavBarWidth();
        }
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setBackgroundColor(TINT_COLOR);
        // Starts hidden; setStatusBarTintVisible(true) shows it.
        statusBarTintView.setVisibility(View.GONE);
        // The tag lets other code find this view in the decor with findViewWithTag.
        statusBarTintView.setTag(TINT_VIEW_TAG);
        decorViewGroup.addView(statusBarTintView);
    }

    private void addNavTintView(Context context, ViewGroup decorViewGroup){
        navBarTintView = new View(context);
        FrameLayout.LayoutParams params;
        // isTablet is also true in portrait, so this branch covers every case where the bar sits
        // along the bottom.
        if(config.isTablet()){
            params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, config.getNavBarHeight());
            params.gravity = Gravity.BOTTOM;
        }else{
            // Otherwise the bar runs down the right edge, sized by the vertical navigation bar
            // width.
            params = new FrameLayout.LayoutParams(config.getNavBarWidth(), LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
        }
        navBarTintView.setLayoutParams(params);
        navBarTintView.setBackgroundColor(TINT_COLOR);
        navBarTintView.setVisibility(View.GONE);
        decorViewGroup.addView(navBarTintView);
    }

    /**
     * Apply the specified color tint to all system UI bars.
     *
     * @param color The color of the background tint.
     */
    public void setTintColor(int color) {
        // Each bar is skipped on its own when it has no tint view.
        setStatusBarTintColor(color);
        setNavBarTintColor(color);
    }

    /**
     * Apply the specified drawable or color resource to all system UI bars.
     *
     * @param res The identifier of the resource.
     */
    public void setTintResource(int res) {
        setStatusBarTintResource(res);
        setNavBarTintResource(res);
    }

    /**
     * Apply the specified drawable to all system UI bars.
     *
     * @param drawable The drawable to use as the background, or null to remove it.
     */
    public void setTintDrawable(Drawable drawable) {
        setStatusBarTintDrawable(drawable);
        setNavBarTintDrawable(drawable);
    }

    /**
     * Apply the specified alpha to all system UI bars.
     *
     * @param alpha The alpha to use
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTintAlpha(float alpha) {
        setStatusBarAlpha(alpha);
        setNavBarAlpha(alpha);
    }

    /**
     * Apply the specified color tint to the status bar.
     *
     * @param color The color of the background tint.
     */
    public void setStatusBarTintColor(int color) {
        if (hasStatusBarTint) {
            statusBarTintView.setBackgroundColor(color);
        }
    }

    /**
     * Apply the specified drawable or color resource to the status bar.
     *
     * @param res The identifier of the resource.
     */
    public void setStatusBarTintResource(int res) {
        if (hasStatusBarTint) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    /**
     * Apply the specified drawable to the status bar.
     * Note: Setting a null drawable disables tinting.
     *
     * @param drawable The drawable to use as the status bar background.
     */
    public void setStatusBarTintDrawable(Drawable drawable) {
        if (hasStatusBarTint) {
            statusBarTintView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Apply the specified alpha to the status bar.
     *
     * @param alpha The alpha to use
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setStatusBarAlpha(float alpha) {
        if (hasStatusBarTint) {
            statusBarTintView.setAlpha(alpha);
        }
    }

    /**
     * Apply the specified color tint to the navigation bar.
     *
     * @param color The color of the background tint.
     */
    public void setNavBarTintColor(int color) {
        if (hasNavBarTint) {
            navBarTintView.setBackgroundColor(color);
        }
    }

    /**
     * Apply the specified drawable or color resource to the navigation bar.
     *
     * @param res The identifier of the resource.
     */
    public void setNavBarTintResource(int res) {
        if (hasNavBarTint) {
            navBarTintView.setBackgroundResource(res);
        }
    }

    /**
     * Apply the specified drawable to the navigation bar.
     * Note: Setting a null drawable disables tinting.
     *
     * @param drawable The drawable to use as the navigation bar background.
     */
    public void setNavBarTintDrawable(Drawable drawable) {
        if (hasNavBarTint) {
            navBarTintView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Apply the specified alpha to the navigation bar.
     *
     * @param alpha The alpha to use
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setNavBarAlpha(float alpha) {
        if (hasNavBarTint) {
            navBarTintView.setAlpha(alpha);
        }
    }

    /**
     * Get the system bar configuration.
     *
     * @return The system bar configuration for the current device configuration.
     */
    public SystemBarConfig getConfig() {
        return config;
    }

    /**
     * Is tinting enabled for the status bar?
     *
     * @return True if enabled, False otherwise.
     */
    public boolean isStatusBarTintVisible() {
        return statusBarTintVisible;
    }

    /**
     * Enable tinting of the status bar.
     *
     * @param enabled True to enable, False to disable.
     */
    public void setStatusBarTintVisible(boolean enabled) {
        statusBarTintVisible = enabled;
        if (hasStatusBarTint) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Is tinting enabled for the navigation bar?
     *
     * @return True if enabled, False otherwise.
     */
    public boolean isNavBarTintVisible() {
        return navBarTintVisible;
    }

    /**
     * Enable tinting of the navigation bar.
     *
     * @param enabled True to enable, False to disable.
     */
    public void setNavBarTintVisible(boolean enabled) {
        navBarTintVisible = enabled;
        if (hasNavBarTint) {
            navBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Class which describes system bar sizing and other characteristics for the current
     * device configuration.
     */
    public static class SystemBarConfig {

        /**
         * Names of framework resources in the "android" package, looked up by name at run time.
         */
        public static final String RES_SHOW_NAV_BAR = "config_showNavigationBar";
        public static final String RES_NAV_BAR_HEIGHT = "navigation_bar_height";
        public static final String RES_NAV_BAR_HEIGHT_LANDSCAPE =
                "navigation_bar_height_landscape";
        public static final String RES_NAV_BAR_WIDTH = "navigation_bar_width";
        public static final String RES_STATUS_BAR_HEIGHT = "status_bar_height";

        public final boolean translucentStatus;
        public final boolean translucentNav;
        public final int statusBarHeight;
        public final int actionBarHeight;
        public final boolean navBarPresent;
        public final int navBarHeight;
        public final int navBarWidth;
        public final boolean portrait;
        public final float smallestWidthDp;

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getNavBarHeightPixels(Context context) {
            Resources res = context.getResources();
            if (hasNavigationBar(context)) {
                // Reads portrait to pick the dimen, so portrait must already be set when this
                // runs.
                return getDimenPixels(res, portrait ? RES_NAV_BAR_HEIGHT : RES_NAV_BAR_HEIGHT_LANDSCAPE);
            } else {
                return 0;
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getActionBarHeightPixels(Context context) {
            TypedValue tv = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(android.R.attr.actionBarSize, tv, true);
            // Converts the theme dimension to pixels, e.g. a 56dp value at density 3.0 gives 168
            // px.
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }


        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getNavBarWidthPixels(Context context) {
            Resources res = context.getResources();
            if(hasNavigationBar(context)){
                return getDimenPixels(res, RES_NAV_BAR_WIDTH);
            }
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean hasNavigationBar(Context context){
            Resources res = context.getResources();
            // An id of 0 means the resource does not exist on this build.
            int nbId = res.getIdentifier(RES_SHOW_NAV_BAR, "bool", "android");
            if(nbId != 0){
                boolean hasMenu = res.getBoolean(nbId);
                // qemu.hw.mainkeys overrides the resource: "1" means hardware keys, "0" means a navigation bar
                if ("1".equals(StatusBarTintManager.getHardwareKeys())) {
                    hasMenu = false;
                } else if ("0".equals(StatusBarTintManager.getHardwareKeys())) {
                    hasMenu = true;
                }
                return hasMenu;
            }else{
                // 先判断该手机是否有物理menu键
                return !ViewConfiguration.get(context).hasPermanentMenuKey();
            }

        }

        @SuppressLint("NewApi")
        private float getSmallestWidthDp(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics include the system bars, so the result does not change when bars are
            // shown or hidden. E.g. 1080x2340 px at density 3.0 gives 360x780 dp, so 360.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }

        /**
         * Whether the device shows a navigation bar (its height is greater than zero).
         *
         * @return True if a navigation bar is present, False otherwise.
         */
        public boolean isNavBarPresent() {
            return navBarPresent;
        }

        /**
         * Get the layout inset for any system UI that appears at the top of the screen.
         *
         * @param withActionBar True to include the height of the action bar, False otherwise.
         * @return The layout inset in pixels.
         */
        public int getTopInset(boolean withActionBar) {
            // The status bar counts only when translucent; e.g. a 72 px status bar plus a 168 px
            // action bar gives 240.
            int insetTop = 0;
            if (translucentStatus) {
                insetTop += statusBarHeight;
            }
            if (withActionBar) {
                insetTop += actionBarHeight;
            }
            return insetTop;
        }


        /**
         * Get the layout inset for a translucent navigation bar at the bottom of the screen.
         *
         * @return The layout inset in pixels.
         */
        public int getNavBarHeightPortrait() {
            // Nonzero only when the navigation bar is translucent and at the bottom; a right-side
            // bar is reported by getNavBarWidthLandscape instead.
            return translucentNav && isTablet() ? navBarHeight : 0;
        }

        /**
         * Get the layout inset for a translucent navigation bar at the right of the screen.
         *
         * @return The layout inset in pixels.
         */
        public int getNavBarWidthLandscape() {
            return translucentNav && !isTablet() ? navBarWidth : 0;
        }

        /**
         * Get the height of the system status bar.
         *
         * @return The height of the status bar (in pixels).
         */
        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        /**
         * Get the height of the action bar.
         *
         * @return The height of the action bar (in pixels).
         */
        public int getActionBarHeight() {
            return actionBarHeight;
        }

        /**
         * Get the height of the navigation bar.
         *
         * @return The height of the navigation bar (in pixels). If the device does not have
         * soft navigation keys, this will always return 0.
         */
        public int getNavBarHeight() {
            return navBarHeight;
        }

        /**
         * Get the width of the navigation bar (when it is placed vertically on the screen).
         *
         * @return The width of the navigation bar (in pixels). If the device does not have
         * soft navigation keys, this will always return 0.
         */
        public int getNavBarWidth() {
            return navBarWidth;
        }

        /**
         * Whether the navigation bar sits at the bottom: smallest width of at least 600dp or portrait orientation.
         *
         * @return True if the navigation bar is at the bottom, False otherwise.
         */
        public boolean isTablet() {
            // 600 is measured in dp; in portrait this is true on any device.
            return smallestWidthDp >= 600 || portrait;
        }

        public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean traslucentNavBar) {
            Resources res = activity.getResources();
            // Field order matters: portrait and smallestWidthDp feed the navigation bar lookups
            // below.
            portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            smallestWidthDp = getSmallestWidthDp(activity);
            statusBarHeight = getDimenPixels(res, RES_STATUS_BAR_HEIGHT);
            actionBarHeight = getActionBarHeightPixels(activity);
            navBarHeight = getNavBarHeightPixels(activity);
            navBarWidth = getNavBarWidthPixels(activity);
            // In landscape this tests the landscape height dimen, not the width.
            navBarPresent = navBarHeight > 0;
            translucentStatus = translucentStatusBar;
            translucentNav = traslucentNavBar;
        }

        private int getDimenPixels(Resources res, String resName) {
            int resourceId = res.getIdentifier(resName, "dimen", "android");
            // Missing resources give 0 pixels instead of throwing.
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }

    }

}
