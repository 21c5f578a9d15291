/*
 * Single-button message dialog built through create and chained setters that only store strings.
 * The strings reach the views in onCreate, which Dialog runs on first show, so setters called
 * after that point change nothing on screen. onCreate inflates the layout at the width from
 * createLayoutParams, binds the views, fills them and wires the button, which dismisses the dialog
 * before calling the listener.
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
import com.zendevan.theme.ThemeManager;

/**
 * 单按钮Dialog
 */
public class OneButtonDialog2 extends BaseDialog {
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
     * 按钮点击事件
     */
    private OnButtonClickListener listener;
    /**
     * Empty or null content hides the message view; empty button text keeps the layout's own
     * label.
     */
    private String content;
    private String buttonText;

    public static OneButtonDialog2 create(Context context) {
        return new OneButtonDialog2(context);
    }

    /**
     * Constructors are private, so instances come only from create, which uses ThemeManager's
     * dialog theme.
     */
    private OneButtonDialog2(Context context) {
        this(context, ThemeManager.getInstance().getDialogTheme());
        hostContext = context;
    }

    private OneButtonDialog2(Context context, int themeResId) {
        super(context, themeResId);
        hostContext = context;
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.vg_dialog_root);
        contentView = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.tv_know);
    }

    private void fillViews() {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            confirmButton.setText(buttonText);
        }
        boolean darkMode = ThemeManager.getInstance().isDarkMode();
        // The root's selected state mirrors dark mode, so state-based resources in the layout can
        // switch appearance.
        rootLayout.setSelected(darkMode);
    }


    public OneButtonDialog2 setContentRes(int contentResId) {
        // Resolved at once through the host context rather than when the dialog is created.
        this.content = hostContext.getString(contentResId);
        return this;
    }

    /**
     * Use {@link OneButtonDialog2#setContentRes} instead.
     */
    @Deprecated
    public OneButtonDialog2 setContentResId(int contentResId) {
        return setContentRes(contentResId);
    }

    public OneButtonDialog2 setContent(String text) {
        content = text;
        return this;
    }

    /**
     * Use {@link OneButtonDialog2#setContent} instead.
     */
    @Deprecated
    public OneButtonDialog2 setContentText(String contentText) {
        return setContent(contentText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.uc_dialog_one_button, null);
        ViewGroup.LayoutParams layoutParams = createLayoutParams();
        // setContentView must come before bindViews, because findViewById finds nothing until the
        // content is set.
        setContentView(rootView, layoutParams);
        bindViews();
        fillViews();
        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener if one is set.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(OneButtonDialog2.this);
                }
            }
        });
    }

    @Override
    public void show() {
        try {
            // Calls BaseDialog.show, which already checks the host context; this adds a second
            // catch around it.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按钮点击监听器
     */
    public interface OnButtonClickListener {

        void onConfirm(OneButtonDialog2 dialog);
    }
}
