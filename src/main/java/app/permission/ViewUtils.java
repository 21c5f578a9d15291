/*
 * Small view helpers: conversions between pixels and density-independent pixels, a rounded button
 * background that darkens while pressed, and guarded setters for background resources.
 */
package app.permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class ViewUtils {



    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest integer. Example:
     * 100px at density 3 gives 33.33 + 0.5, which becomes 33.
     */
    public static int pxToDp(@NonNull Context context, float pxValue) {
        if (context == null) return 0;
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * Example: 18dp at density 2.75 gives 49.5 + 0.5 = 50px.
     */
    public static int dpToPx(@NonNull Context context, float dpValue) {
        if (context == null) return 0;
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static Drawable createRoundedButtonBackground(Context context, int backgroundColor, int cornerRadiusPx,
                                                         boolean hasStroke) {
        if (context == null) {
            return null;
        }

        // A radius of 0 or less falls back to 18dp. The 1dp light-grey stroke is drawn only when
        // hasStroke is set.
        int radius = cornerRadiusPx > 0 ? cornerRadiusPx : dpToPx(context, 18);
        int strokeWidth = dpToPx(context, 1);
        int strokeColor = Color.parseColor("#FFD9D9D9");

        // 创建正常状态背景
        GradientDrawable normalBg =
                new GradientDrawable();
        normalBg.setCornerRadius(radius);
        normalBg.setColor(backgroundColor);
        if (hasStroke) {
            normalBg.setStroke(strokeWidth, strokeColor);
        }

        // 创建按压状态背景，使用透明黑色层
        // 透明黑色：#1A000000（约 10% 不透明度）
        int overlayColor = Color.parseColor("#1A000000");

        // 创建背景覆盖层（圆角矩形）
        GradientDrawable overlay =
                new GradientDrawable();
        overlay.setCornerRadius(radius);
        // The overlay has the same radius and, when a stroke is used, a stroke in the overlay
        // color. Layered over normalBg, it darkens the whole shape, border included, by about 10%
        // while pressed.
        overlay.setColor(overlayColor);
        if (hasStroke) {
            overlay.setStroke(strokeWidth, overlayColor);
        }

        // 创建 LayerDrawable 用于按压效果
        LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[]{normalBg, overlay});

        // 创建 StateListDrawable 用于区分状态
        StateListDrawable stateListDrawable = new StateListDrawable();

        // 按压状态：显示 LayerDrawable（正常背景 + 透明黑色层）
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        // 正常状态：显示正常背景
        stateListDrawable.addState(new int[]{}, normalBg);

        // The order of the two addState calls matters: StateListDrawable uses the first matching
        // entry, and an empty state set matches every state, so in the reverse order the pressed
        // look would never show.
        return stateListDrawable;
    }

    /**
     * Does nothing for a null view or resource 0; a lookup failure is printed and the old
     * background stays.
     */
    public static void setImageBackground(ImageView imageView, int resId) {
        if (imageView == null || resId == 0) {
            return;
        }
        try {
            imageView.setBackgroundResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same guards as setImageBackground, for a TextView.
     */
    public static void setTextViewBackground(TextView textView, int resId) {
        if (textView == null || resId == 0) {
            return;
        }
        try {
            textView.setBackgroundResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
