/*
 * Extends the SDK privacy dialog so that one chosen phrase in its privacy text is shown in bold.
 * setBoldText and setUiConfig must be called before the views are built. initViews lets the parent
 * build the views first. It then rebuilds the text from pms_privacy_content with
 * PrivacyTextHelper, passing the config and the inherited legacyConfirmListener, and bolds the
 * phrase.
 */
package com.telrovik.core.permission;

import app.permission.PrivacyTextHelper;
import permission.config.PermissionPageConfig;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyDialog;
import com.telrovik.R;

import org.jetbrains.annotations.NotNull;

public class CleanPmsPrivacyDialog extends PmsPrivacyDialog {

    private PermissionPageConfig uiConfig2;
    private String boldText = null;

    @Override
    public void initViews(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (view == null) {
            return;
        }
        TextView tvPrivacyContent = view.findViewById(R.id.pms_privacy_content_tv);
        if (tvPrivacyContent == null){
            return;
        }
        // Any throwable while styling is swallowed, so the text keeps whatever the parent last
        // set.
        try {
            // With no phrase set, the parent's text stays untouched and no rebuild happens.
            if (!TextUtils.isEmpty(boldText)){
                CharSequence text = tvPrivacyContent.getText();
                if (text == null){
                    return;
                }
                String string = text.toString();
                if (TextUtils.isEmpty(string)){
                    return;
                }
                // The offset is taken from the text the parent displayed but applied to the
                // rebuilt builder, so both must hold the same characters. For example, a
                // 4-character phrase found at index 10 is bolded over 10 to 14, end exclusive.
                // When the phrase is not found, the rebuilt text is still set, just without bold.
                int i = string.indexOf(boldText);
                SpannableStringBuilder spannableStringBuilder =
                        PrivacyTextHelper.buildPrivacyText(getContext(), R.string.pms_privacy_content, uiConfig2, legacyConfirmListener);
                if (i != -1){
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), i, i+boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvPrivacyContent.setText(spannableStringBuilder);
            }
        } catch (Throwable e) {

        }

    }
    public void setBoldText(String str){
        this.boldText = str;
    }

    public void setUiConfig(PermissionPageConfig config){
        this.uiConfig2 = config;
    }
}
