/*
 * Shows a privacy warning dialog with a title, rich content text and two buttons styled from a
 * PermissionPageConfig. setUiConfig must run before initViews, which looks up the views and
 * applies the config in one pass.
 */
package com.galdetix.permissionsdk.ui.dialog;

import permission.config.PermissionPageConfig;

import app.permission.PrivacyTextHelper;
import app.permission.ViewUtils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;

public class PmsPrivacyWarningDialog extends PmsDialogBase {

    public static final String TAG = "PmsPrivacyWarningDialog";

    private TextView titleView, contentView, positiveButton, negativeButton;
    private PermissionPageConfig uiConfig;

    /**
     * Applies the config's text, colors and backgrounds when a config is present. The content text
     * is built in every case, even when the config is null.
     */
    private void updateViews() {
        if (uiConfig != null) {
            if (!TextUtils.isEmpty(uiConfig.key)) {
                titleView.setText(uiConfig.key);
            }
            if (!TextUtils.isEmpty(uiConfig.tag)) {
                positiveButton.setText(uiConfig.tag);
            }
            if (uiConfig.gravity != 0) {
                positiveButton.setTextColor(uiConfig.gravity);
            }
            if (!TextUtils.isEmpty(uiConfig.hintText)) {
                negativeButton.setText(uiConfig.hintText);
            }
            if(uiConfig.radius != 0) {
                negativeButton.setTextColor(uiConfig.radius);
            }

            if(uiConfig.width != 0) {
                ViewUtils.setTextViewBackground(positiveButton, uiConfig.width);
            } else {
                if(uiConfig.height == 0) {
                    // The default color is stored back into the config, so it stays in place for
                    // later use of the same object.
                    uiConfig.height = Color.parseColor("#FF3097FD");
                }
                Drawable drawable = ViewUtils.createRoundedButtonBackground(getContext(), uiConfig.height, uiConfig.padding,false);
                if(drawable != null) {
                    positiveButton.setBackgroundDrawable(drawable);
                }
            }

            // Unlike the tab dialog, this styles the negative button without checking
            // showRationale.
            if(uiConfig.textSize != 0) {
                ViewUtils.setTextViewBackground(negativeButton, uiConfig.textSize);
            } else {
                if(uiConfig.textColor == 0) {
                    uiConfig.textColor = Color.parseColor("#FFFFFFFF");
                }
                Drawable drawable = ViewUtils.createRoundedButtonBackground(getContext(), uiConfig.textColor, uiConfig.iconRes,true);
                if(drawable != null) {
                    negativeButton.setBackgroundDrawable(drawable);
                }
            }
        }

        // PrivacyTextHelper gets the config and the base-class legacyConfirmListener and builds
        // spannable content from the warning string resource.
        SpannableStringBuilder ssb = PrivacyTextHelper.buildPrivacyText(getContext(), R.string.pms_privacy_warning_content, uiConfig, legacyConfirmListener);
        // A zero highlight color keeps tapped link text from getting a colored background.
        contentView.setHighlightColor(0);
        contentView.setText(ssb);
        // LinkMovementMethod is needed so that clickable spans in the text receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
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
        return R.layout.pms_dialog_privacy_warning;
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.pms_privacy_warning_title_tv);
        contentView = view.findViewById(R.id.pms_privacy_warning_content_tv);
        positiveButton = view.findViewById(R.id.pms_positive_btn);
        negativeButton = view.findViewById(R.id.pms_negative_btn);
        updateViews();
    }

    /**
     * Must be called before the view is created, because initViews is the only place the config is
     * applied.
     */
    public void setUiConfig(PermissionPageConfig privacyUIConfig) {
        this.uiConfig = privacyUIConfig;
    }
}
