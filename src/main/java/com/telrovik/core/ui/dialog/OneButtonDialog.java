/*
 * Shows a single-button prompt. The title, content, button text and button look are gathered
 * through chained setters and applied only when onCreate inflates the layout, so they must be set
 * before the dialog is first shown. onCreate runs initViews to find the views and wire the button,
 * then bindData to copy the stored fields onto them. A button tap passes a fast-click check,
 * dismisses the dialog and then calls the click listener. Once a multi-click listener is set, ten
 * title taps within two seconds call that listener and dismiss the dialog, tracked in a shared
 * timestamp array.
 */
package com.telrovik.core.ui.dialog;

import ui.dialog.LoadingDialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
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
import com.telrovik.os.AppRuntime;

/**
 * <b>功能描述</b> 带一个按钮弹窗<br>
 */
public class OneButtonDialog extends LoadingDialog2 {

    //style:确定按钮为positive样式
    public static final int STYLE_POSITIVE = 0;
    //style:确定按钮为negative样式
    public static final int STYLE_NEGATIVE = 1;

    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;

    private ClickListener clickListener;//按钮点击
    private String title;//标题
    private String content;//内容
    private String buttonText;//按钮内容
    private boolean center,isHtml;//内容是否居中
    private int style;//按钮样式
    /**
     * Turned on only by setMultiClickListener and read in bindData; while it is false the title
     * gets no click handler.
     */
    private boolean multiClickEnabled = false;
    /**
     * Ring of the last 10 title-click times, oldest at index 0; null until bindData allocates it,
     * and reset to 10 zero slots after the multi-click fires.
     */
    private long[] clickTimestamps = null;
    private ClickListener multiClickListener;//多次点击回调，此回调不走防抖策略

    public OneButtonDialog(@NonNull Context context) {
        this(context, R.style.Dialog_Common);
    }

    public static OneButtonDialog create(Activity activity){
        return new OneButtonDialog(activity);
    }

    protected OneButtonDialog(@NonNull Context context, boolean cancelable,
                              @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public OneButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        buttonView = findViewById(R.id.tv_button);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils reports as too fast are dropped, so a quick repeat can't
                // run dismiss and the listener twice. The listener is called after dismiss has
                // been requested.
                if (v != null && !ClickUtils.isFastClick()) {
                    dismiss();
                    if (clickListener!=null) {
                        clickListener.onButtonClicked(OneButtonDialog.this);
                    }

                }

            }
        });
    }

    // 2秒内点击标题10次时触发多次点击回调并关闭弹窗
    private void handleMultiClick(View view) {
        // Shifts every timestamp one slot toward index 0, dropping the oldest, then stores this
        // tap in the last slot. Index 0 then holds the tap from ten taps ago, so comparing it with
        // now minus 2000 tests whether ten taps fit in two seconds. Example: taps from uptime 5000
        // to 5900 leave 5000 at index 0, and 5000 >= 5900 - 2000 = 3900, so it fires.
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0,clickTimestamps.length-1);
        clickTimestamps[clickTimestamps.length-1] = SystemClock.uptimeMillis();
        if (clickTimestamps[0] >= (SystemClock.uptimeMillis() - 2000)) {
            if (multiClickListener != null) {
                multiClickListener.onButtonClicked(this);
            }
            // Reset to 10 zero slots, restarting the count.
            clickTimestamps = new long[clickTimestamps.length];
            // The dialog is dismissed even when the multi-click listener is null.
            dismiss();
        }
    }

    private void bindData() {
        // An empty or null title falls back to the R.string.hint text.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.hint);
        } else {
            titleView.setText(title);
        }
        // With empty content nothing is set, so the layout's own text stays. If Html.fromHtml
        // throws, the stack trace is printed and the content view also keeps its layout text.
        if (!TextUtils.isEmpty(content)) {
            if(isHtml){
                try {
                    contentView.setText(Html.fromHtml(content));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                contentView.setText(content);
            }
        }
        contentView.setGravity(center ? Gravity.CENTER : Gravity.LEFT);
        if (TextUtils.isEmpty(buttonText)) {
            buttonView.setText(R.string.sure);
        } else {
            buttonView.setText(buttonText);
        }

        // Only STYLE_NEGATIVE picks the negative drawable; any other value, including the default
        // 0, gets the positive background with white text.
        if(style == STYLE_NEGATIVE){
            buttonView.setBackgroundResource(R.drawable.selector_btn_negative_bg_24);
            buttonView.setTextColor(AppRuntime.getContext().getColor(R.color.positive_text_color));
        }else{
            buttonView.setBackgroundResource(R.drawable.selector_btn_positive_bg_24);
            buttonView.setTextColor(Color.WHITE);
        }
        if (this.multiClickEnabled) {
            // Allocated only once, so a later onCreate keeps the existing timestamps.
            if (clickTimestamps == null) {
                clickTimestamps = new long[10];
            }
            titleView.setOnClickListener(view -> handleMultiClick(view));
        }
    }

    /**
     * 设置按钮文案
     * @param buttonText
     */
    public OneButtonDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public OneButtonDialog setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }


    public interface ClickListener {
        void onButtonClicked(OneButtonDialog dialog);
    }

    /**
     * 设置按钮样式
     * @param style 值类型为{STYLE_POSITIVE,STYLE_NEGATIVE}
     */
    public OneButtonDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * 设置按钮文案
     * @param buttonTextResId
     */
    public OneButtonDialog setButtonText(int buttonTextResId) {
        // The resource is resolved right away through the dialog's context; a later
        // setButtonText(String) overwrites it, and the last call wins.
        this.buttonText=getContext().getString(buttonTextResId);
        return this;
    }

    public OneButtonDialog setContentText(int contentResId){
        this.content=getContext().getString(contentResId);
        return this;
    }

    public OneButtonDialog setContentText(String content){
        this.content=content;
        return this;
    }

    public OneButtonDialog setCenter(boolean center){
        this.center=center;
        return this;
    }

    public OneButtonDialog setTitleText(int titleResId){
        this.title=getContext().getString(titleResId);
        return this;
    }

    public OneButtonDialog setHtml(boolean isHtml){
        this.isHtml =isHtml;
        return this;
    }

    public OneButtonDialog setTitleText(String title){
        this.title=title;
        return this;
    }

    public OneButtonDialog setMultiClickListener(ClickListener multiClickListener) {
        // Setting a listener always enables multi-click, even when the listener is null; in that
        // case ten fast title taps just dismiss the dialog.
        this.multiClickEnabled = true;
        this.multiClickListener = multiClickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content gets a fixed 300 dp width and a height that wraps its contents.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_one_button, null), new ViewGroup.LayoutParams(ScreenUtils.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches don't close the dialog, so the user closes it through
        // the button, or through the title taps when they are enabled.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initViews must run first, since bindData writes to the views it looks up.
        initViews();
        bindData();
    }
}
