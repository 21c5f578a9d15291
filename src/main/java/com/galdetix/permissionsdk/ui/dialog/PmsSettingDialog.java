/*
 * Shows the dialog used after a permission is refused and offers to open settings, with one or two
 * buttons depending on dialogType. setConfig and setDialogType must run before initViews, which
 * fills unset texts from the base-class legacyUiConfig and then applies texts, colors, backgrounds
 * and margins. Non-empty config.tag and config.hintText replace the button labels that the type
 * would otherwise set.
 */
package com.galdetix.permissionsdk.ui.dialog;

import permission.config.PermissionDialogConfig;

import app.permission.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;

/**
 * 权限被拒绝后弹出的对话框
 *
 */
public class PmsSettingDialog extends PmsDialogBase {

    public static final String TAG = "PmsSettingDialog";

    private TextView titleView,foreverRejectTitle, foreverRejectContent, positiveButton, negativeButton;
    
    // 1：显示两个按钮；其他：只显示去设置按钮
    private int dialogType = 0;

    /**
     * Null until setConfig is called; mergeDefaults may replace it with the legacyUiConfig object
     * itself.
     */
    private PermissionDialogConfig config = null;

    // 未设置的文案使用默认配置
    private void mergeDefaults() {
        // Only the five text fields are merged, so colors and background values come from config
        // alone. With no default config nothing changes. With no config, the default object is
        // used directly, so later writes in updateViews change that shared object.
        PermissionDialogConfig defaultConfig = legacyUiConfig;
        if (defaultConfig == null) {
            return;
        }
        if (config == null) {
            config = defaultConfig;
            return;
        }
        if (TextUtils.isEmpty(config.key)) {
            config.key = defaultConfig.key;
        }
        if (TextUtils.isEmpty(config.title)) {
            config.title = defaultConfig.title;
        }
        if (TextUtils.isEmpty(config.content)) {
            config.content = defaultConfig.content;
        }
        if (TextUtils.isEmpty(config.tag)) {
            config.tag = defaultConfig.tag;
        }
        if (TextUtils.isEmpty(config.hintText)) {
            config.hintText = defaultConfig.hintText;
        }
    }

    private void updateViews() {
        // The hosting activity is needed for string lookup, dp conversion and drawables. Without
        // it, or without a config, the views keep their layout state.
        final Context context = getActivity();

        if (config != null && context != null) {
            if (!TextUtils.isEmpty(config.key)) {
                titleView.setText(config.key);
            }
            if (!TextUtils.isEmpty(config.title)) {
                foreverRejectTitle.setText(config.title);
            }
            if (!TextUtils.isEmpty(config.content)) {
                foreverRejectContent.setText(config.content);
            }
            if (config.gravity != 0) {
                positiveButton.setTextColor(config.gravity);
            }

            if(config.width != 0) {
                ViewUtils.setTextViewBackground(positiveButton, config.width);
            } else {
                if(config.height == 0) {
                    config.height = Color.parseColor("#FF3097FD");
                }
                Drawable drawable = ViewUtils.createRoundedButtonBackground(context, config.height, config.padding,false);
                if(drawable != null) {
                    positiveButton.setBackgroundDrawable(drawable);
                }
            }
            // The layout params are cast to MarginLayoutParams so the side margins can be set for
            // each type.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)positiveButton.getLayoutParams();
            // Type 1 shows both buttons and sets the positive button's side margins to zero. Any
            // other value hides the negative button and insets the single button by 30dp on each
            // side.
            if (dialogType == 1) {
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setText(context.getString(R.string.go_setting_right_now));
                if (params != null) {
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    positiveButton.setLayoutParams(params);
                }

                if(config.radius != 0) {
                    negativeButton.setTextColor(config.radius);
                }

                if(config.textSize != 0) {
                    ViewUtils.setTextViewBackground(negativeButton, config.textSize);
                } else {
                    if(config.textColor == 0) {
                        config.textColor = Color.parseColor("#FFFFFFFF");
                    }
                    Drawable drawable = ViewUtils.createRoundedButtonBackground(context, config.textColor, config.iconRes,true);
                    if(drawable != null) {
                        negativeButton.setBackgroundDrawable(drawable);
                    }
                }
            } else {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setText(context.getString(R.string.pms_go_setting));
                if (params != null) {
                    params.leftMargin = ViewUtils.dpToPx(context, 30.0F);
                    params.rightMargin = ViewUtils.dpToPx(context, 30.0F);
                    positiveButton.setLayoutParams(params);
                }
            }

            // Runs after the type-specific label, so a non-empty tag replaces the default settings
            // text in both layouts.
            if (!TextUtils.isEmpty(config.tag)) {
                positiveButton.setText(config.tag);
            }
            // Applied even when type is not 1 and the negative button is hidden.
            if (!TextUtils.isEmpty(config.hintText)) {
                negativeButton.setText(config.hintText);
            }
        }
    }

    @Override
    public View getNegativeButton() {
        return negativeButton;
    }

    @Override
    public View getPositiveButton() {
        return positiveButton;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.pms_dialog_setting;
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.pms_title_tv);
        foreverRejectTitle = view.findViewById(R.id.pms_forever_reject_title_tv);
        foreverRejectContent = view.findViewById(R.id.pms_forever_reject_content_tv);
        positiveButton = view.findViewById(R.id.pms_positive_btn);
        negativeButton = view.findViewById(R.id.pms_negative_btn);
        // Defaults must be merged before updateViews reads the config.
        mergeDefaults();
        updateViews();
    }

    /**
     * 更新对话框类型
     */
    public void setDialogType(int type) {
        dialogType = type;
    }

    /**
     * Keeps the object as given; mergeDefaults and updateViews write into it later.
     */
    public void setConfig(PermissionDialogConfig config) {
        this.config = config;
    }
}
