/*
 * Shows a prompt with a title, content, a negative button and a positive button. The texts are
 * gathered through chained setters and copied onto the views only in onCreate, so they must be set
 * before the dialog is first shown. Both buttons share the dialog's own onClick. It tells them
 * apart by view id, filters taps through a fast-click check, dismisses the dialog and then calls
 * the matching listener. Each listener is optional; without one, a tap only dismisses the dialog.
 */
package com.telrovik.core.ui.dialog;

import ui.dialog.LoadingDialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lib.base.util.ClickUtils;
import com.lib.base.util.ScreenUtils;
import com.telrovik.R;

/**
 *<b>功能描述</b> 带两个按钮的通用弹窗<br>
 */
public class TwoButtonDialog extends LoadingDialog2 implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView negativeButtonView;
    private TextView positiveButtonView;
    private NegativeClickListener negativeListener;
    private PositiveClickListener positiveListener;

    private String title;//标题
    private String content;//内容
    private String positiveText;//positive按钮内容
    private String negativeText;//negative按钮内容
    private boolean center;//内容是否居中

    public TwoButtonDialog(@NonNull Context context) {
        this(context, R.style.Dialog_Common);
    }

    public static TwoButtonDialog create(Activity activity){
        return new TwoButtonDialog(activity);
    }

    protected TwoButtonDialog(@NonNull Context context, boolean cancelable,
                              @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TwoButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        negativeButtonView = findViewById(R.id.tv_negative_button);
        positiveButtonView = findViewById(R.id.tv_positive_button);
        // Both buttons route into this class's onClick, so both go through the same fast-click
        // check.
        negativeButtonView.setOnClickListener(this);
        positiveButtonView.setOnClickListener(this);
    }

    private void bindData() {
        // Empty or null texts fall back to defaults: R.string.hint for the title, and
        // R.string.cancel and R.string.sure for the two buttons.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.hint);
        } else {
            titleView.setText(title);
        }
        // There is no HTML option here; content is set as plain text, and empty content leaves the
        // layout's own text.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        // Content is centred only after setCenter(true); otherwise it is left-aligned.
        contentView.setGravity(center ? Gravity.CENTER : Gravity.LEFT);

        if (TextUtils.isEmpty(negativeText)) {
            negativeButtonView.setText(R.string.cancel);
        } else {
            negativeButtonView.setText(negativeText);
        }

        if (TextUtils.isEmpty(positiveText)) {
            positiveButtonView.setText(R.string.sure);
        } else {
            positiveButtonView.setText(positiveText);
        }
    }

    /**
     * 设置按钮文案
     * @param buttonText
     */
    public TwoButtonDialog setPositiveText(String buttonText) {
        this.positiveText = buttonText;
        return this;
    }

    public TwoButtonDialog setContentText(int contentResId){
        // Resource ids are resolved at once with the dialog's context, so for each String/int
        // setter pair the last call wins.
        this.content=getContext().getString(contentResId);
        return this;
    }

    public TwoButtonDialog setContentText(String content){
        this.content=content;
        return this;
    }

    public TwoButtonDialog setNegativeText(int buttonTextResId) {
        this.negativeText=getContext().getString(buttonTextResId);
        return this;
    }

    public TwoButtonDialog setCenter(boolean center){
        this.center=center;
        return this;
    }

    public TwoButtonDialog setNegativeText(String buttonText) {
        this.negativeText = buttonText;
        return this;
    }


    /**
     * 设置按钮文案
     * @param buttonTextResId
     */
    public TwoButtonDialog setPositiveText(int buttonTextResId) {
        this.positiveText=getContext().getString(buttonTextResId);
        return this;
    }

    public TwoButtonDialog setTitleText(int titleResId){
        this.title=getContext().getString(titleResId);
        return this;
    }

    public TwoButtonDialog setTitleText(String title){
        this.title=title;
        return this;
    }

    public TwoButtonDialog setNegativeListener(NegativeClickListener clickListener) {
        this.negativeListener = clickListener;
        return this;
    }

    public TwoButtonDialog setPositiveListener(PositiveClickListener clickListener) {
        this.positiveListener = clickListener;
        return this;
    }


    public interface PositiveClickListener {
        void onButtonClicked(TwoButtonDialog dialog);
    }

    public interface NegativeClickListener {
        void onButtonClicked(TwoButtonDialog dialog);
    }

    @Override
    public void onClick(View v) {
        // Null views and taps that ClickUtils flags as too fast are ignored, so a quick double tap
        // can't run a callback twice.
        if (v == null || ClickUtils.isFastClick()) {
            return;
        }
        int viewId = v.getId();
        // Ids other than the two buttons fall through and do nothing.
        if (viewId == R.id.tv_negative_button) {
            // Dismissal is requested first and the listener is called afterwards; the positive
            // branch keeps the same order.
            dismiss();
            if (negativeListener != null) {
                negativeListener.onButtonClicked(this);
            }
        } else if (viewId == R.id.tv_positive_button) {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onButtonClicked(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_two_button, null), new ViewGroup.LayoutParams(ScreenUtils.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches don't close the dialog, so the user has to pick one of
        // the buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initViews must come before bindData, which writes to the views that initViews finds.
        initViews();
        bindData();
    }
}
