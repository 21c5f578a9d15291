/*
 * Builds a title bar in code: a back icon on the left, a centered single-line title, and an
 * optional thin divider at the bottom. The titleMode attribute picks light, blue or dark icon and
 * text colors and a background, unless a titleBackground drawable is given. Subclasses add views
 * in initExtraViews, which runs during construction after the back icon and before the title view
 * exists. Every child added through the overridden addView is restyled. ImageViews get icon size
 * and a ripple, and other TextViews get action-text styling. By default, clicking the back icon or
 * the title calls onBackPressed on an Activity context.
 */
package com.lib.base.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.lib.base.R;
import com.lib.base.ui.drawable.PressedRippleDrawable;
import com.lib.base.util.ScreenUtils;

/**
 * 公用title栏
 */
public class TitleBar extends RelativeLayout {

    public static final int MODE_LIGHT = 0;
    public static final int MODE_BLUE = 1;
    public static final int MODE_DARK = 2;

    private static final String TAG = "TitleBar";
    /**
     * These sizes are computed once, when the class loads, and are shared by all instances.
     */
    public static final int ICON_WIDTH = ScreenUtils.dp2px(40);
    public static final int ICON_HEIGHT = ScreenUtils.dp2px(40);
    public static final int BAR_HEIGHT = ScreenUtils.dp2px(48);
    /**
     * 返回键    控件。
     */
    private ImageView backView;
    /**
     * 标题栏 所在页面 标题文本。
     */
    protected TextView titleView;

    protected Context context;

    private int titleMode;

    private CharSequence titleText;

    private Paint linePaint;

    /**
     * This flag lets initLine create the divider paint only once, however often the line is
     * switched back on.
     */
    private boolean lineInitialized;

    private boolean showLine;

    private int lineHeight;

    private boolean titleBold;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With a null context, nothing is read, styled or added.
        if (context == null) {
            return;
        }
        this.context = context;

        // attrs may be null from the one-argument constructor. Every attribute then takes its
        // default, and titleText is null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleMode = typedArray.getInt(R.styleable.TitleBar_titleMode, MODE_LIGHT);
        titleText = typedArray.getText(R.styleable.TitleBar_titleText);
        showLine = typedArray.getBoolean(R.styleable.TitleBar_titleLine, false);
        titleBold = typedArray.getBoolean(R.styleable.TitleBar_titleBold, false);
        Drawable titleBackground = typedArray.getDrawable(R.styleable.TitleBar_titleBackground);
        typedArray.recycle();
        // 判断是否显示线
        if (showLine) {
            // initLine also turns on drawing for this ViewGroup, which otherwise skips onDraw and
            // would never paint the divider.
            initLine();
        }
        setGravity(Gravity.CENTER_VERTICAL);
        backView = new ImageView(this.context);
        RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(ICON_WIDTH,
                ICON_HEIGHT);
        backViewParams.setMargins(ScreenUtils.dp2px(5), 0, 0, 0);
        backViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        ViewCompat.setBackground(backView, new PressedRippleDrawable());
        // This goes through the overridden addView. Being an ImageView, the back icon gets its
        // size and a fresh ripple background set again there.
        addView(backView, backViewParams);

        // titleMode is already set here but titleView is still null. A TextView a subclass adds
        // now therefore gets action-text styling in the current mode's color.
        initExtraViews();

        titleView = new TextView(this.context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.create((Typeface) null, titleBold ? Typeface.BOLD : Typeface
                .NORMAL));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                BAR_HEIGHT);

        // Any mode other than light, including unknown values, uses the white back icon and white
        // title text.
        switch (titleMode) {// 默认模式
            case MODE_LIGHT:
                backView.setImageResource(R.drawable.titlebar_back);
                titleView.setTextColor(getResources().getColor(R.color.color_text1));
                break;
            default:
                backView.setImageResource(R.drawable.titlebar_back_white);
                titleView.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        if (titleBackground != null) {
            ViewCompat.setBackground(this, titleBackground);
        } else {
            // Unknown mode values fall through to the blue background.
            switch (titleMode) {
                case MODE_LIGHT:
                    setBackgroundResource(R.color.white);
                    break;
                case MODE_DARK:
                    setBackgroundResource(R.color.black);
                    break;
                default:
                    setBackgroundResource(R.color.main_blue);
                    break;
            }
        }
        titleView.setText(titleText);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // titleView is assigned before this addView, so the override sees child == titleView and
        // leaves its size and colors alone.
        addView(titleView, titleViewParams);

        // One listener serves both views. Either can be replaced separately with
        // setOnBackClickListener or setOnTitleClickListener.
        OnClickListener onClickListener = this::onBackClicked;
        titleView.setOnClickListener(onClickListener);
        backView.setOnClickListener(onClickListener);
    }

    private void initLine() {
        if (!lineInitialized) {
            lineInitialized = true;
            setWillNotDraw(false);
            linePaint = new Paint();
            linePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_default_screen_bg));
            lineHeight = ScreenUtils.dpFloat2px(0.5f);
        }
    }

    protected void initExtraViews() {
        // 子类重写
    }

    private void onBackClicked(View v) {
        // With any context that is not an Activity itself, the click does nothing.
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    /**
     * Mode values other than the three constants are ignored and titleMode stays the same. Action
     * TextViews added earlier keep the color chosen when they were added.
     */
    public void setTitleMode(int mode) {
        if (mode == titleMode) {
            return;
        }
        if (mode == MODE_LIGHT) {
            titleMode = mode;
            backView.setImageResource(R.drawable.titlebar_back);

            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text1));
            // Setting a color resource here replaces any titleBackground drawable given in XML.
            super.setBackgroundResource(R.color.white);
        } else if (mode == MODE_BLUE) {
            titleMode = mode;
            backView.setImageResource(R.drawable.titlebar_back_white);

            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            super.setBackgroundResource(R.color.main_blue);
        } else if (mode == MODE_DARK) {
            titleMode = mode;
            backView.setImageResource(R.drawable.titlebar_back_white);

            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            super.setBackgroundResource(R.color.black);
        }
    }

    /**
     * Turning the line off keeps the paint, because onDraw checks showLine before drawing.
     */
    public void setShowLine(boolean showLine) {
        if (this.showLine == showLine) {
            return;
        }
        this.showLine = showLine;
        if (showLine) {
            initLine();
        }
        // postInvalidate schedules the redraw, so this setter can be called from any thread.
        postInvalidate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A null params object skips all restyling and is passed on as is.
        if (params == null) {
            super.addView(child, index, null);
            return;
        }
        if (child instanceof ImageView) {
            // The caller's params object is changed in place, so any width and height it had are
            // overwritten.
            params.width = ICON_WIDTH;
            params.height = ICON_HEIGHT;
            ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER);
            ViewCompat.setBackground(child, new PressedRippleDrawable());
        } else if (child instanceof TextView) {
            // The title itself is excluded. Any other TextView becomes a bar-height, clickable
            // 12sp action label with 10dp side padding.
            if (child != titleView) {
                TextView textView = (TextView) child;
                params.height = BAR_HEIGHT;
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setClickable(true);
                textView.setTextSize(12);
                textView.setPadding(ScreenUtils.dp2px(10), 0, ScreenUtils.dp2px(10), 0);

                switch (titleMode) {
                    case MODE_LIGHT:
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        break;
                    default:
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        break;
                }
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLine) {
            // The divider is lineHeight pixels tall and sits flush with the bottom edge. It is
            // drawn over the background but under the children, which draw afterwards.
            canvas.drawRect(0, getMeasuredHeight() - lineHeight, getMeasuredWidth(), getMeasuredHeight(), linePaint);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // 高度未指定具体值时使用默认标题栏高度
        if (params != null && params.height < 0) {
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are both negative, so either is replaced by
            // the 48dp bar height, while exact sizes are kept.
            params.height = BAR_HEIGHT;
        }
        super.setLayoutParams(params);
    }

    public void setTitle(String title) {
        // A null title is shown as empty text.
        if (title == null) {
            title = "";
        }
        titleView.setText(title);
    }

    /**
     * The int is treated as a string resource id, not as text.
     */
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setOnBackClickListener(OnClickListener l) {
        backView.setOnClickListener(l);
    }

    public void setOnTitleClickListener(OnClickListener l) {
        titleView.setOnClickListener(l);
    }

}
