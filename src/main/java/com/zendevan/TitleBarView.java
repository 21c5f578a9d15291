/*
 * Custom title bar that inflates its layout into itself and styles it from the SDK's UiOption.
 * UiOption supplies the background color, the text size and color, and the left back icon, which
 * is tinted with a ThemeManager color. A value of -1 marks an unset color or icon, and a
 * non-positive size is ignored, so those keep the layout defaults. The setters then change the
 * text, visibility and backgrounds of the held child views. setTitle puts the text either in the
 * left button or in the title view, depending on UiOption's left-align flag.
 */
package com.zendevan;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevan.common.ResourceUtils;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.theme.ThemeManager;

/**
 *  标题 titleBar
 *
 */
public class TitleBarView extends LinearLayout {

    private View rootView;
    private LinearLayout titleBarLayout;
    private Button btnRight;
    private LinearLayout layoutRight;
    private TextView btnLeft, titleView;
    private View status_bar_view;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors set full-width, content-height params before building the children.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initViews(context);
    }

    public TitleBarView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initViews(context);
    }

    public void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views directly to this
        // LinearLayout, so rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.titlebar_view_belongto_uc2345, this);
        status_bar_view = rootView.findViewById(R.id.status_bar_view);
        titleBarLayout = (LinearLayout) rootView.findViewById(R.id.titlebar_layout);
        btnRight = (Button) rootView.findViewById(R.id.title_btn_rihgt);
        btnLeft = (TextView) rootView.findViewById(R.id.title_btn_left);
        layoutRight = (LinearLayout) rootView.findViewById(R.id.title_layout_right);
        titleView = (TextView) rootView.findViewById(R.id.title_tv);

        // UiOption is read only once here, so later changes to it do not restyle an existing bar.
        UcDefaultConfig.UiOption uiOption = UserCenterSDK.getInstance().getUiOption();

        int color = uiOption.getTitleBackColor();
        if (color != -1) {
            titleBarLayout.setBackgroundColor(color);
        }

        int titleSize = uiOption.getTitleTextSize();
        if (titleSize > 0) {
            btnLeft.setTextSize(titleSize);
            titleView.setTextSize(titleSize);
        }
        int titleColor = uiOption.getTitleTextColor();
        if (titleColor != -1) {
            btnLeft.setTextColor(titleColor);
            titleView.setTextColor(titleColor);
        }

        int titleLeftIcon = uiOption.getTitleLeftIcon();
        // -1 means no custom icon, so the SDK back icon is used instead.
        if(titleLeftIcon == -1){
            titleLeftIcon = R.drawable.uc_login_back_icon;
        }

        // The tint is applied before the drawable is set as the left compound drawable. The color
        // comes from ThemeManager choosing between L_C031 and D_C031.
        Drawable drawable = getResources().getDrawable(titleLeftIcon);
        drawable.setColorFilter(ResourceUtils.getColor(ThemeManager.getInstance().<Integer>getColor(R.color.L_C031,R.color.D_C031)), PorterDuff.Mode.SRC_ATOP);

        btnLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

    }

    public TextView getBtnLeft() {
        return btnLeft;
    }

    public Button getBtnRight() {
        return btnRight;
    }

    public LinearLayout getLayoutRight() {
        return layoutRight;
    }


    public View getStatusBarView() {
        return status_bar_view;
    }

    public LinearLayout getTitleBarLayout() {
        return titleBarLayout;
    }

    public View getView() {
        return rootView;
    }

    public void setBtnRightBackground(int resId) {
        UcUiUtils.setViewBackground(btnRight, resId);
    }

    public void setBtnRightText(String text) {

        // Empty text hides both the button and its container with INVISIBLE, so they keep their
        // space in the layout; any other text shows both.
        if (StringUtils.isEmpty(text)) {
            btnRight.setText("");
            getBtnRight().setVisibility(View.INVISIBLE);
            layoutRight.setVisibility(View.INVISIBLE);
        } else {
            btnRight.setText(text);
            getBtnRight().setVisibility(View.VISIBLE);
            layoutRight.setVisibility(View.VISIBLE);
        }
    }

    public void setBtnRightVisibility(int visibility) {
        btnRight.setVisibility(visibility);
    }

    public void setLayoutRightVisibility(int visibility) {
        layoutRight.setVisibility(visibility);
    }

    public void setLayoutRihgtBackground(int resId) {
        UcUiUtils.setViewBackground(layoutRight, resId);
    }

    public void setTitle(String text) {
        // Only one of the two views carries the title. The other is cleared so no old text remains
        // after the alignment flag changes.
        if (UserCenterSDK.getInstance().getUiOption().getTitleAlignLeft()) {
            btnLeft.setText(text);
            titleView.setText("");
        } else {
            btnLeft.setText("");
            titleView.setText(text);
        }
    }

    public void setTitleBackground(int resId) {
        UcUiUtils.setViewBackground(titleView, resId);
    }

    /**
     * Replaces only the reference. The inflated bar stays in the hierarchy, and later visibility
     * and background setters act on the new layout.
     */
    public void setTitleBarLayout(LinearLayout titleBarLayout) {
        this.titleBarLayout = titleBarLayout;
    }

    public void setTitleBarLayoutVisibility(int visibility) {
        // Guards against a null layout, which setTitleBarLayout can assign.
        if (titleBarLayout == null) {
            return;
        }
        titleBarLayout.setVisibility(visibility);
    }

    public void setTitleBarLayouttBackground(int resId) {
        if (titleBarLayout == null) {
            return;
        }
        UcUiUtils.setViewBackground(titleBarLayout, resId);
    }

    public void setTitleBarLayouttBackgroundColor(int color) {
        if (titleBarLayout == null) {
            return;
        }
        titleBarLayout.setBackgroundColor(color);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);

    }

    public void setView(View view) {
        // Changes only the reference used by getView and setViewVisibility, not the children.
        rootView = view;
    }

    public void setViewVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

}
