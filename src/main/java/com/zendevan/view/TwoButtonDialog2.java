/*
 * Two-button confirm and cancel dialog configured through create and chained setters. The setters
 * resolve string resources as soon as they are called and only store the results. onCreate, run on
 * first show, inflates the layout at the width from createLayoutParams, binds the views, copies
 * the stored text in and wires the buttons. Cancel dismisses the dialog before notifying the
 * listener, while confirm only notifies it and leaves dismissal to the listener.
 */
package com.zendevan.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.theme.ThemeManager;

/**
 * 双按钮Dialog
 */

public class TwoButtonDialog2 extends BaseDialog {
    /**
     * 背景根布局
     */
    private ViewGroup rootLayout;

    /**
     * 内容
     */
    private TextView contentView;

    /**
     * 确认按钮
     */
    private TextView confirmButton;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 按钮点击监听:用于响应按钮点击事件
     */
    private OnTwoButtonListener listener;

    /**
     * A null or empty value keeps the layout's own text, except for content, which hides the
     * message view when empty.
     */
    private String content;
    private String confirmText;
    private String cancelText;


    public static TwoButtonDialog2 create(Context context) {
        return new TwoButtonDialog2(context);
    }

    /**
     * Private, so instances come only from create; this constructor picks ThemeManager's dialog
     * theme.
     */
    private TwoButtonDialog2(Context context) {
        this(
                context,
                ThemeManager.getInstance().getDialogTheme()
        );
        hostContext = context;
    }

    private TwoButtonDialog2(Context context, int themeResId) {
        super(context, themeResId);
        hostContext = context;
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.vg_dialog_root);
        contentView = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    private void fillViews() {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // A value of -1 leaves the layout's color in place; any other value, read on each
        // onCreate, recolors the confirm text.
        int dialogConfirmTextColor = UserCenterSDK.getInstance().getUiOption().getDialogConfirmTextColor();
        if (dialogConfirmTextColor != -1) {
            confirmButton.setTextColor(dialogConfirmTextColor);
        }
        boolean darkMode = ThemeManager.getInstance().isDarkMode();
        rootLayout.setSelected(darkMode);
    }

    public TwoButtonDialog2 setContentRes(int contentResId) {
        // Resolved at once, so setAppContext must be called before this and the other resource
        // setters for appContext to be used.
        this.content = getResString(contentResId);
        return this;
    }

    /**
     * Use {@link TwoButtonDialog2#setContentRes} instead.
     */
    @Deprecated
    public TwoButtonDialog2 setContentResId(int contentResId) {
        return setContentRes(contentResId);
    }

    public TwoButtonDialog2 setContent(String text) {
        this.content = text;
        return this;
    }

    /**
     * Use {@link TwoButtonDialog2#setContent} instead.
     */
    @Deprecated
    public TwoButtonDialog2 setContentText(String text) {
        return setContent(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before bindViews can find the buttons and the text view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.uc_dialog_two_button, null);
        ViewGroup.LayoutParams layoutParams = createLayoutParams();
        setContentView(rootView, layoutParams);
        bindViews();
        fillViews();
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(TwoButtonDialog2.this);
                }
            }
        });
        // Confirm does not dismiss; the listener decides whether to close the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(TwoButtonDialog2.this);
                }
            }
        });
    }

    /**
     * Prefers appContext, then hostContext; with neither it returns an empty string, which hides
     * the content or keeps a button's default label.
     */
    private String getResString(int resId) {
        if (appContext != null) {
            return appContext.getResources().getString(resId);
        } else if (hostContext != null) {
            return hostContext.getResources().getString(resId);
        }
        return "";
    }

    public TwoButtonDialog2 setCancelRes(int cancelResId) {
        this.cancelText = getResString(cancelResId);
        return this;
    }

    public TwoButtonDialog2 setConfirmRes(int confirmResId) {
        this.confirmText = getResString(confirmResId);
        return this;
    }

    public TwoButtonDialog2 setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public TwoButtonDialog2 setAppContext(Context context) {
        this.appContext = context;
        return this;
    }

    /**
     * The listener is read on each click, so it can be set or replaced before or after the dialog
     * is shown.
     */
    public TwoButtonDialog2 setButtonListener(OnTwoButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 按钮点击监听器
     */
    public interface OnTwoButtonListener {
        /**
         * Both callbacks receive this dialog, so the listener can dismiss it.
         */
        void onConfirm(TwoButtonDialog2 dialog);

        void onCancel(TwoButtonDialog2 dialog);
    }
}
