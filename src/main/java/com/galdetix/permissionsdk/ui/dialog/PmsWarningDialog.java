/*
 * Shows a single-button dialog that either informs the user or explains a permission, choosing its
 * layout and button id from the warning type. The caller sets the type and the config before the
 * views are built. When the base class calls initViews, the supplied config is first filled in
 * from legacyUiConfig and then copied onto the views. Config fields are read by what the code does
 * with them: key, title and message become texts, icon and image become drawables, gravity becomes
 * the button text colour, and width, height and padding style the button background.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;

/**
 * 告知和权限说明弹窗
 *    {@link #warningType} 为 0 时使用告知弹窗布局，其他值使用权限说明弹窗布局
 */

public class PmsWarningDialog extends PmsDialogBase {
    public static final String TAG = "PmsWarningDialog";

    private TextView titleView;

    private TextView contentView;
    private TextView positiveButton;

    private ImageView iconView;
    private ImageView backgroundView;
    private TextView warningTitleView;

    private int warningType = 0;

    private PermissionDialogConfig params = null;

    /**
     * Fills only empty text fields and null drawables of params from legacyUiConfig, so values set
     * through setParams win. Because params is changed in place, the caller's config object is
     * changed too. With no params at all, params becomes the same legacyUiConfig object, so later
     * writes in updateViews also change that object.
     */
    private void mergeParams() {
        if (legacyUiConfig != null) {
            if (params != null) {
                if (TextUtils.isEmpty(params.key)) {
                    params.key = legacyUiConfig.key;
                }
                if (TextUtils.isEmpty(params.title)) {
                    params.title = legacyUiConfig.title;
                }
                if (TextUtils.isEmpty(params.message)) {
                    params.message = legacyUiConfig.message;
                }
                if (params.icon == null) {
                    params.icon = legacyUiConfig.icon;
                }
                if (params.image == null) {
                    params.image = legacyUiConfig.image;
                }
                if (TextUtils.isEmpty(params.tag)) {
                    params.tag = legacyUiConfig.tag;
                }
            } else {
                params = legacyUiConfig;
            }
        }
    }

    /**
     * Each field is applied only when it is set, so an empty field keeps whatever the inflated
     * layout already shows.
     */
    private void updateViews() {
        if (params == null) {
            return;
        }

        if (!TextUtils.isEmpty(params.key)) {
            if (titleView != null) {
                titleView.setText(params.key);
            }
        }

        if (!TextUtils.isEmpty(params.title)) {
            if (warningTitleView != null) {
                warningTitleView.setText(params.title);
            }
        }

        if (!TextUtils.isEmpty(params.message)) {
            contentView.setText(params.message);
            contentView.setVisibility(View.VISIBLE);
        }

        if (params.icon != null) {
            if (iconView != null) {
                iconView.setImageDrawable(params.icon);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        // Hides the icon and message area only when both are missing; with a message but no icon,
        // the icon keeps its layout visibility.
        if (params.icon == null && TextUtils.isEmpty(params.message)) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }

        if (params.image != null) {
            if (backgroundView != null) {
                backgroundView.setImageDrawable(params.image);
            }
        }

        if (!TextUtils.isEmpty(params.tag)) {
            positiveButton.setText(params.tag);
        }

        if (params.gravity != 0) {
            positiveButton.setTextColor(params.gravity);
        }

        // A non-zero width is passed straight to ViewUtils.setTextViewBackground; otherwise a
        // rounded background is built from height and padding.
        if (params.width != 0) {
            ViewUtils.setTextViewBackground(positiveButton, params.width);
        } else {
            if (params.height == 0) {
                // A height of zero falls back to a fixed opaque colour and is stored back into
                // params.
                params.height = Color.parseColor("#FF3097FD");
            }

            Drawable backgroundDrawable = ViewUtils.createRoundedButtonBackground(getContext(),
                    params.height, params.padding, false);
            // The button keeps its layout background if the helper returns null.
            if (backgroundDrawable != null) {
                positiveButton.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    @Override
    public View getNegativeButton() {
        // This dialog has no negative action.
        return null;
    }

    @Override
    public View getPositiveButton() {
        return positiveButton;
    }

    @Override
    public int getLayoutRes() {
        // warningType must not change between inflation and initViews, because both read it and
        // the button id must match the inflated layout.
        if (warningType == 0) {
            return R.layout.pms_dialog_warning;
        } else {
            return R.layout.pms_dialog_runtime_warning;
        }
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.pms_title_tv);
        warningTitleView = rootView.findViewById(R.id.pms_warning_title_tv);
        contentView = rootView.findViewById(R.id.pms_warning_content_tv);
        if (warningType == 0) {
            positiveButton = rootView.findViewById(R.id.pms_warning_positive_btn);
        } else {
            positiveButton = rootView.findViewById(R.id.pms_runtime_warning_positive_btn);
        }
        iconView = rootView.findViewById(R.id.pms_warning_icon_iv);
        backgroundView = rootView.findViewById(R.id.pms_warning_bg_iv);

        // Merging must come before updateViews, which reads only params.
        mergeParams();
        updateViews();
    }

    /**
     * 设置弹窗类型: 0 为告知弹窗布局，其他值为权限说明弹窗布局
     *
     * @param warningType 弹窗类型
     */
    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }

    /**
     * 设置告知弹窗、权限说明弹窗配置项
     *
     * @param params 告知弹窗、权限说明弹窗配置项
     */
    public void setParams(PermissionDialogConfig params) {
        this.params = params;
    }
}
