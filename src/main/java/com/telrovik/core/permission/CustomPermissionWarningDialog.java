/*
 * Gives a permission warning dialog built on the SDK's AbstractPmsDialog its layout and views,
 * then fills them from an optional PermissionDialogConfig. The config is read only once, in
 * bindUiConfig, right after initViews looks up the views. setUiConfig must therefore come before
 * initViews, since a later call changes nothing on screen. The button getters return the views
 * found in initViews and are null before it runs.
 */
package com.telrovik.core.permission;

import permission.config.PermissionDialogConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.telrovik.R;

public class CustomPermissionWarningDialog extends AbstractPmsDialog {

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mPositiveButton;
    private TextView mNegativeButton;
    private ImageView mBgImageView;
    private PermissionDialogConfig uiConfig;

    @Override
    public int getLayoutRes() {
        return R.layout.layout_custom_permission_warning_dialog;
    }

    @Override
    public void initViews(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        mTitleView = contentView.findViewById(R.id.pms_title_tv);
        mContentView = contentView.findViewById(R.id.pms_warning_content_tv);
        mPositiveButton = contentView.findViewById(R.id.pms_runtime_warning_positive_btn);
        mNegativeButton = contentView.findViewById(R.id.pms_runtime_warning_negative_btn);
        mBgImageView = contentView.findViewById(R.id.pms_warning_bg_iv);
        bindUiConfig();
    }

    /**
     * Each config value is applied only when it is non-empty or non-null, so the layout's own text
     * or image stays as the default. The key value goes to the title, message to the content,
     * image to the background and tag to the positive button.
     */
    private void bindUiConfig() {
        if (uiConfig == null) {
            return;
        }
        if (!TextUtils.isEmpty(uiConfig.key) && mTitleView != null) {
            mTitleView.setText(uiConfig.key);
        }
        if (!TextUtils.isEmpty(uiConfig.message)) {
            mContentView.setText(uiConfig.message);
        }
        if (uiConfig.image != null && mBgImageView != null) {
            mBgImageView.setImageDrawable(uiConfig.image);
        }
        if (!TextUtils.isEmpty(uiConfig.tag)) {
            mPositiveButton.setText(uiConfig.tag);
        }
    }

    @Override
    public View getPositiveButton() {
        return mPositiveButton;
    }

    @Override
    public View getNegativeButton() {
        return mNegativeButton;
    }

    public void setUiConfig(PermissionDialogConfig uiConfig) {
        this.uiConfig = uiConfig;
    }
}
