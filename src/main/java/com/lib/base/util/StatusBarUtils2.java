/*
 * Adjusts an Activity's status bar. It measures the bar height once from the system dimen resource
 * (falling back to 24 dp) and caches it. That height is used to pad a view or to build a coloured
 * spacer view added to the decor view. Status bar icons are turned dark through brand-specific
 * reflection on window attributes, matched case-insensitively against Build.BRAND, and unmatched
 * brands are left unchanged. Separately, the bar can be made transparent with the layout drawn
 * beneath it. Reflection failures are caught, printed and reported as false.
 */
package com.lib.base.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lib.base.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏相关工具类
 */
public class StatusBarUtils2 {

    /**
     * Cached height in pixels; 0 means "not measured", so the resource lookup runs again only
     * while the value is still 0.
     */
    private static int statusBarHeight = 0;

    /**
     * 为view在状态栏的高度增加padding距离
     *
     * @param view view
     */
    public static void applyStatusBarPadding(View view) {
        if (view == null) {
            return;
        }
        // The top padding is replaced, not added to, so repeated calls keep the same padding.
        int mStatusBarHeight = getStatusBarHeight();
        view.setPadding(view.getPaddingLeft(), mStatusBarHeight, view.getPaddingRight(),
                view.getPaddingBottom());
        // A fixed height grows by the bar height so the content keeps its size below the padding,
        // e.g. 48 px with a 72 px bar becomes 120 px. WRAP_CONTENT and MATCH_PARENT heights are
        // left to the layout.
        if (view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT
                && view.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            view.getLayoutParams().height = view.getLayoutParams().height + mStatusBarHeight;
        }
    }

    /**
     * 为非透明状态栏的界面添加与状态栏等高的view
     *
     * @param activity 目标activity
     * @param color    color
     * @return 状态栏等高的view
     */
    public static View addStatusBarView(Activity activity, int color) {
        if (activity == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        View view = createStatusBarView(activity, color);
        // Each call adds another view as the last child of the decor view; callers keep the
        // returned view if they need to remove it later.
        parent.addView(view);
        return view;
    }

    /**
     * 根据状态栏高度创建与之等高的view
     * @param activity 目标activity
     * @param color    status bar color
     */
    public static View createStatusBarView(Activity activity, int color) {
        View view = new View(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        view.setBackgroundColor(color);
        return view;
    }

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        // Only two brands are handled here; on any other brand the call does nothing, and the
        // boolean result of the reflection helper is ignored.
        String platform = Build.BRAND;
        if ("meizu".equalsIgnoreCase(platform)) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), dark);
        } else if ("xiaomi".equalsIgnoreCase(platform)) {
            setMiuiStatusBarDarkIcon(activity.getWindow(), dark);
        }
    }

    /**
     * 根据品牌适配状态栏字体为深色
     *
     * @param activity 目标activity
     */
    public static void setStatusBarDarkIconForBrand(Activity activity) {
        if (activity == null) {
            return;
        }

        // Two brands get dark icons and a third gets a coloured spacer over the status bar; the
        // other listed brands and all unlisted ones are left as they are.
        String platform = Build.BRAND;
        if ("meizu".equalsIgnoreCase(platform)) {
            //魅族M040不需要适配
            setMeizuStatusBarDarkIcon(activity.getWindow(), true);
        } else if ("xiaomi".equalsIgnoreCase(platform)) {
            setMiuiStatusBarDarkIcon(activity.getWindow(), true);
        } else if ("oppo".equalsIgnoreCase(platform)) {
            // OPPO不作处理
        } else if ("vivo".equalsIgnoreCase(platform)) {
            // VIVO不作处理
        } else if ("coolpad".equalsIgnoreCase(platform)) {
            //酷派需添加状态栏颜色
            addStatusBarView(activity, ContextCompat.getColor(activity,
                    R.color.lollipop_status_bar_background));
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度px值
     */
    public static int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            Resources resources = AppConfig.getApplication().getResources();
            //获取status_bar_height资源的ID
            int resourceId = resources.getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = ScreenUtils.dp2px(24);
            }
        }
        return statusBarHeight;
    }

    /**
     * 设置魅族状态栏字体颜色，根据参数darkFlag判断是否使用深色图标
     *
     * @param window    window
     * @param darkFlag darkFlag
     * @return boolean
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean darkFlag) {
        String model = Build.MODEL;
        boolean result = false;
        // Model "m040" is excluded and the method returns false without touching the window.
        if (window != null && !"m040".equalsIgnoreCase(model)) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These fields exist only on that vendor's framework; elsewhere getDeclaredField
                // throws, the catch prints it, and the method returns false.
                Field darkFlag1 =
                        WindowManager.LayoutParams.class
                                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags =
                        WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag1.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The static field is read with a null receiver, and its bit is set or cleared in
                // the window's flags. For example, flags 0b0100 with bit 0b0001 become 0b0101 when
                // dark and stay 0b0100 otherwise.
                int bit = darkFlag1.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkFlag) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited params are applied back to the window so the change takes effect.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置小米状态栏字体颜色，
     * 根据参数darkFlag判断是否使用深色字体
     *
     * @param window    window
     * @param darkFlag darkFlag
     * @return boolean
     */
    public static boolean setMiuiStatusBarDarkIcon(Window window, boolean darkFlag) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // The vendor class is loaded by name; on other systems Class.forName throws, and
                // the method returns false.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the argument passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField =
                        clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkFlag) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置状态栏透明
     *
     * @param activity  目标activity实例
     * @param lightIcon true:亮色图标;false:暗色图标
     */
    public static void makeStatusBarTransparent(Activity activity, boolean lightIcon) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content lay out under the status bar
        // while keeping its insets stable.
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // LIGHT_STATUS_BAR requests dark icons, so lightIcon false means dark icons for a light
        // background.
        if (!lightIcon) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        window.getDecorView().setSystemUiVisibility(uiVisibility);

        // setStatusBarColor only has an effect when the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
