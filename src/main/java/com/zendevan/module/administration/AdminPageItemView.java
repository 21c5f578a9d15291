/*
 * One row of the account list, made of a name label and a result label that are looked up by id
 * once the layout is inflated. bindAccount fills both labels from a binder, while setResultText
 * replaces only the result, for example with a masked phone number.
 */
package com.zendevan.module.administration;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.common.ResourceUtils;

public class AdminPageItemView extends RelativeLayout {
    private TextView nameView;
    private TextView resultView;

    public void bindAccount(AccountBinder binder) {
        if (binder == null) {
            return;
        }
        // The labels are set only in onFinishInflate, so a row built in code without the layout
        // ignores binding.
        if (nameView != null) {
            nameView.setText(ResourceUtils.getFormattedString(UserCenterSDK.getInstance().getContext(), R.string.bind_name, binder.getAccountName()));
            resultView.setText(binder.getStatusText());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.tv_name);
        resultView = findViewById(R.id.tv_result);
    }

    public AdminPageItemView(Context context) {
        super(context);
    }

    public AdminPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdminPageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setResultText(String text) {
        // Null or empty text is ignored, so the row keeps whatever status it showed before.
        if (!TextUtils.isEmpty(text) && resultView != null) {
            resultView.setText(text);
        }
    }
}
