/*
 * Privacy consent dialog, styled from the privacyUIConfig of a PrivacyConfig. setPrivacyConfig
 * must run before the view is created, because initViews applies the config at once and the base
 * class then asks getNegativeButton for its view. The config sets the title, button texts, colors
 * and backgrounds, and whether a text negative button replaces the close icon. It can also add a
 * supplement line and rows of permission details and feature switches. Each feature switch is read
 * from and written to PermissionSp under a key built from the item title, so choices persist
 * across shows.
 */
package com.galdetix.permissionsdk.ui.dialog;

import permission.config.PermissionPageConfig;

import app.model.AppInfo;
import app.model.AppItem;

import app.permission.PrivacyTextHelper;
import app.permission.SpKeys;
import app.permission.ViewUtils;
import app.permission.PermissionSp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.ui.view.EPermissionScrollView;

import java.util.List;

/**
 * Privacy consent dialog, styled from the privacy UI config of {@link PrivacyConfig}.
 */
public class PmsPrivacyDialog extends PmsDialogBase {

    private TextView titleView;
    private TextView contentView;
    private LinearLayout permissionContainer;
    private EPermissionScrollView permissionScrollView;
    private TextView positiveButton;
    private TextView negativeButton;
    private ImageView closeButton;
    /** Optional supplement text, shown only when configured. */
    private TextView supplementView;
    /**
     * Stays null unless setPrivacyConfig got a non-null config. While null, the layout's default
     * texts are kept and the close icon serves as the negative button.
     */
    private PermissionPageConfig uiConfig;

    public static final String TAG = "PmsPrivacyDialog";

    /**
     * A null config is ignored, and any earlier uiConfig is kept.
     */
    public void setPrivacyConfig(PrivacyConfig config) {
        if (config != null) {
            uiConfig = config.privacyUIConfig;
        }
    }

    @Override
    public View getNegativeButton() {
        // Must agree with applyDynamicStyle. With showRationale the text button is shown and the
        // close icon hidden; otherwise the close icon is the view bound to the negative action.
        if (uiConfig != null && uiConfig.showRationale) {
            return negativeButton;
        }
        return closeButton;
    }

    @Override
    public View getPositiveButton() {
        return positiveButton;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.pms_dialog_privacy;
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // All lookups come first because applyConfig writes to these views.
        titleView = view.findViewById(R.id.pms_title_tv);
        contentView = view.findViewById(R.id.pms_privacy_content_tv);
        positiveButton = view.findViewById(R.id.pms_positive_btn);
        negativeButton = view.findViewById(R.id.pms_negative_btn);
        closeButton = view.findViewById(R.id.pms_close_iv);
        supplementView = view.findViewById(R.id.pms_supplement_text);
        permissionContainer = view.findViewById(R.id.permission_description);
        permissionScrollView = view.findViewById(R.id.permission_description_container);
        applyConfig();
    }

    private void applyConfig() {
        applyDynamicStyle();

        // The text is built by PrivacyTextHelper from the config and the legacy listener.
        // LinkMovementMethod makes any clickable spans in it respond to taps, and the transparent
        // highlight stops a tapped span from being painted.
        SpannableStringBuilder builder = PrivacyTextHelper.buildPrivacyText(
                getContext(), R.string.pms_privacy_content, uiConfig, legacyConfirmListener);
        contentView.setHighlightColor(Color.TRANSPARENT);
        contentView.setText(builder);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applyDynamicStyle() {
        if (uiConfig == null) {
            return;
        }

        // Each value below is applied only when nonempty or nonzero; zero or empty keeps the
        // layout default.
        if (!TextUtils.isEmpty(uiConfig.key)) {
            titleView.setText(uiConfig.key);
        }

        if (!TextUtils.isEmpty(uiConfig.tag)) {
            positiveButton.setText(uiConfig.tag);
        }
        if (uiConfig.gravity != 0) {
            positiveButton.setTextColor(uiConfig.gravity);
        }
        // A nonzero width goes to ViewUtils.setTextViewBackground. Otherwise a rounded background
        // is built from height and padding, and a zero height gets a fixed default color.
        if (uiConfig.width != 0) {
            ViewUtils.setTextViewBackground(positiveButton, uiConfig.width);
        } else {
            if (uiConfig.height == 0) {
                // The default is written back into the shared config object, so later reads of
                // uiConfig.height see it instead of 0.
                uiConfig.height = Color.parseColor("#FF3097FD");
            }
            Drawable drawable = ViewUtils.createRoundedButtonBackground(getContext(), uiConfig.height, uiConfig.padding, false);
            // A null drawable leaves the layout's own background in place.
            if (drawable != null) {
                positiveButton.setBackgroundDrawable(drawable);
            }
        }

        // The close icon becomes INVISIBLE rather than GONE, so it still takes up its layout
        // space.
        if (uiConfig.showRationale) {
            negativeButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(uiConfig.hintText)) {
                negativeButton.setText(uiConfig.hintText);
            }
            if (uiConfig.radius != 0) {
                negativeButton.setTextColor(uiConfig.radius);
            }
            // Same choice as the positive button, using textSize, textColor and iconRes with the
            // helper's flag set to true; the default textColor is also stored back into the
            // config.
            if (uiConfig.textSize != 0) {
                ViewUtils.setTextViewBackground(negativeButton, uiConfig.textSize);
            } else {
                if (uiConfig.textColor == 0) {
                    uiConfig.textColor = Color.parseColor("#FFFFFFFF");
                }
                Drawable drawable = ViewUtils.createRoundedButtonBackground(getContext(), uiConfig.textColor, uiConfig.iconRes, true);
                if (drawable != null) {
                    negativeButton.setBackgroundDrawable(drawable);
                }
            }
        }

        // With an empty footer, supplementView keeps its layout visibility.
        if (!TextUtils.isEmpty(uiConfig.footer)) {
            supplementView.setVisibility(View.VISIBLE);
            supplementView.setText(uiConfig.footer);
        }

        // Only the first row added to the shared container hides its divider.
        boolean hideDivider = false;

        // Permission usage descriptions
        if (uiConfig.details != null && uiConfig.details.size() > 0) {
            // The content text is capped at 120 dp, converted to pixels, only when detail rows
            // exist.
            contentView.setMaxHeight(ViewUtils.dpToPx(getContext(), 120.0F));
            for (AppItem item : uiConfig.details) {
                // Inflated with a null parent, so the row's root layout params are not applied;
                // the row is added to the container explicitly.
                LinearLayout desTv = (LinearLayout) LayoutInflater.from(
                        getContext()).inflate(R.layout.item_pms_permission_description, null);
                ImageView pmsPermissionImage = desTv.findViewById(R.id.pms_permission_image);
                TextView pmsPermissionName = desTv.findViewById(R.id.pms_permission_name);
                TextView pmsPermissionDes = desTv.findViewById(R.id.pms_permission_des);
                View pmsDivider = desTv.findViewById(R.id.pms_per_divider);

                if (!TextUtils.isEmpty(item.getTitle())) {
                    pmsPermissionName.setText(item.getTitle());
                }
                if (!TextUtils.isEmpty(item.getSubtitle())) {
                    pmsPermissionDes.setText(item.getSubtitle());
                }
                if (item.getIcon() != null) {
                    pmsPermissionImage.setImageDrawable(item.getIcon());
                }
                // hideDivider is shared with the feature loop, so only the first row in the
                // container, detail or feature, hides its divider. For example, two details and
                // one feature give one hidden divider and two shown.
                if (!hideDivider) {
                    pmsDivider.setVisibility(View.GONE);
                    hideDivider = true;
                }
                permissionContainer.addView(desTv);
            }
            // Made visible only after at least one detail row has been added.
            permissionScrollView.setVisibility(View.VISIBLE);
        }

        // Optional feature toggles; each switch state is persisted in preferences.
        if (uiConfig.items != null && uiConfig.items.size() > 0) {
            for (final AppInfo item : uiConfig.items) {
                // Items without a title are skipped because the title forms the preference key.
                // The shown name comes from subtitle and the description from url.
                if (item == null || TextUtils.isEmpty(item.title)) {
                    continue;
                }
                LinearLayout desTv = (LinearLayout) LayoutInflater.from(
                        getContext()).inflate(R.layout.item_pms_function_description, null);
                ImageView pmsPermissionImage = desTv.findViewById(R.id.functionImage);
                TextView pmsPermissionName = desTv.findViewById(R.id.functionName);
                TextView pmsPermissionDes = desTv.findViewById(R.id.functionDes);
                CheckBox pmsPermissionSwitch = desTv.findViewById(R.id.functionSwitch);
                View pmsDivider = desTv.findViewById(R.id.pms_per_divider);
                if (!TextUtils.isEmpty(item.subtitle)) {
                    pmsPermissionName.setText(item.subtitle);
                }
                if (!TextUtils.isEmpty(item.url)) {
                    pmsPermissionDes.setText(item.url);
                }
                if (item.icon != null) {
                    pmsPermissionImage.setImageDrawable(item.icon);
                }
                if (!hideDivider) {
                    pmsDivider.setVisibility(View.GONE);
                    hideDivider = true;
                }
                // A stored value wins over item.selected. Writing it straight back stores the
                // default on first show: for example, selected true with no saved entry stores
                // true.
                final String key = SpKeys.functionKey(item.title);
                boolean checked = PermissionSp.getBoolean(key, item.selected);
                PermissionSp.putBoolean(key, checked);
                // The checkbox is set before the listener is attached, so the initial state
                // triggers no write; later toggles are saved at once.
                pmsPermissionSwitch.setChecked(checked);
                pmsPermissionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PermissionSp.putBoolean(key, isChecked);
                    }
                });
                permissionContainer.addView(desTv);
            }
            // Set visible whenever the items list is nonempty, even if every item was skipped for
            // lacking a title.
            permissionScrollView.setVisibility(View.VISIBLE);
        }
    }
}
