/*
 * Builds a modal dialog with a title, optional link-capable content, an optional hint and two
 * buttons, configured through chained setters before it is shown. The setters only store values in
 * fields. onCreate inflates the layout, then runs findViews, bindData and bindClicks in that
 * order, so the views exist before text is applied and listeners are attached. Values set after
 * onCreate has run are not applied by this code. Each button dismisses the dialog and then reports
 * to the optional ActionListener.
 */
package com.zendevan.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.zendevan.R;
import com.zendevan.theme.ThemeManager;

public class ProtocolDialog extends BaseDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView hintView;
    private TextView confirmView;
    private TextView cancelView;
    private ViewGroup rootLayout;

    private CharSequence spannedContent;
    private String titleText;
    private String contentText;
    private String hintText;
    private String confirmLabel;
    private String cancelLabel;
    private float titleSize;
    private int gravity;
    private ActionListener listener;

    /**
     * Only way to obtain an instance, since both constructors are private; the dialog gets the
     * theme supplied by ThemeManager.
     */
    public static ProtocolDialog create(Context ctx) {
        return new ProtocolDialog(ctx);
    }

    private ProtocolDialog(Context context) {
        this(context, ThemeManager.getInstance().getDialogTheme());
        hostContext = context;
    }

    /**
     * Keeps the caller's context in hostContext, which bindData later uses to resolve the link
     * highlight color.
     */
    private ProtocolDialog(Context context, int themeResId) {
        super(context, themeResId);
        hostContext = context;
    }

    public ProtocolDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public ProtocolDialog setTitleColor(@ColorInt int color) {
        return this;
    }

    public ProtocolDialog setContent(CharSequence content) {
        this.spannedContent = content;
        return this;
    }

    public ProtocolDialog setContentColor(@ColorInt int color) {
        return this;
    }

    public ProtocolDialog setHintColor(@ColorInt int color) {
        return this;
    }

    public ProtocolDialog setConfirmColor(@ColorInt int color) {
        return this;
    }

    public ProtocolDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ProtocolDialog setConfirmText(String text) {
        this.confirmLabel = text;
        return this;
    }

    public ProtocolDialog setCancelText(String text) {
        this.cancelLabel = text;
        return this;
    }

    public ProtocolDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Fixes the dialog width at 300dp, converted to pixels for the current context, while the
     * height wraps the inflated content.
     */
    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        int width;
        width = BaseDialog.dpToPx(getContext(), 300f);
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the params from createLayoutParams supply the size when the
        // view is set as content.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.uc2345_protocol_dialog, null);
        setContentView(contentView, createLayoutParams());
        findViews();
        bindData();
        bindClicks();
    }

    private void findViews() {
        rootLayout = (ViewGroup) findViewById(R.id.vg_dialog_root);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        hintView = (TextView) findViewById(R.id.tv_hint);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
    }

    private void bindData() {
        // Null or empty strings leave the layout's default text in place, here and for both button
        // labels further down.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (titleSize != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }
        // Title size rule, traced: with no content and no hint, the content view is hidden and the
        // title drops to 16dip; with a hint, the title is set to 16dip whatever the content; with
        // content and no hint, the title keeps its layout size unless titleSize is nonzero.
        if (TextUtils.isEmpty(contentText) && TextUtils.isEmpty(spannedContent)) {
            contentView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(hintText)) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        } else {
            // Spanned content wins over plain text; LinkMovementMethod lets clickable spans
            // respond to taps, and the transparent highlight color removes the tap highlight.
            if (!TextUtils.isEmpty(spannedContent)) {
                contentView.setText(spannedContent);
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setHighlightColor(hostContext.getResources().getColor(R.color.login_common_transparent));
            } else {
                contentView.setText(contentText);
            }
            // Zero means no gravity was set, so the layout's own gravity is kept.
            if (gravity != 0) {
                contentView.setGravity(gravity);
            }
        }
        if (TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(hintText);
        }
        if (!TextUtils.isEmpty(confirmLabel)) {
            confirmView.setText(confirmLabel);
        }
        if (!TextUtils.isEmpty(cancelLabel)) {
            cancelView.setText(cancelLabel);
        }
        // The root view's selected state mirrors dark mode, so any state-dependent drawables or
        // colors in the layout can follow it.
        boolean isDark = ThemeManager.getInstance().isDarkMode();
        rootLayout.setSelected(isDark);
    }

    private void bindClicks() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener only if one was set; with no
                // listener a tap just closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(ProtocolDialog.this);
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(ProtocolDialog.this);
                }
            }
        });
    }

    /**
     * Callback for the two buttons; each call receives this dialog after it has been dismissed.
     */
    public interface ActionListener {
        void onConfirm(ProtocolDialog dialog);

        void onCancel(ProtocolDialog dialog);
    }
}
