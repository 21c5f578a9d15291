/*
 * Digit-code entry field that keeps the code in its own StringBuilder instead of the EditText text
 * and draws everything itself: an underline per slot, digits centered over the slots and a
 * blinking cursor in the next empty slot. Digits arrive through onKeyUp, from key events sent over
 * an input connection that asks for a number keyboard, or from a paste popup opened by long press.
 * onMeasure fits slot width and gaps to the view, a weakly held handler drives the 500 ms blink
 * and the delayed keyboard request, and the listener fires when every slot is filled.
 */
package com.zendevan.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.zendevan.R;
import com.zendevan.library1.util.UcLog;
import com.zendevan.common.ResourceUtils;
import com.zendevan.theme.ThemeManager;

import java.lang.ref.WeakReference;

/**
 * 验证码输入View
 */
public class VerifyCodeEditView extends EditText {

    /**
     * 验证码长度
     */
    private int codeLength = 6;
    /**
     * 字符宽度
     */
    private float charWidth = 120.0F;

    /**
     * 字符间间隔
     */
    private float charSpace = 0;
    /**
     * 字符文本大小
     */
    private float textSize = 60.0F;
    /**
     * 字符文本颜色
     */
    private int textColor = 0xff000000;

    /**
     * 线条颜色
     */
    private int lineColor = 0xff000000;

    /**
     * 线条宽度
     */
    private float lineWidth = 3;

    /**
     * 光标颜色
     */
    private int cursorColor = 0xff888888;

    /**
     * Flipped on every draw, so the cursor appears on alternate frames; the handler's invalidation
     * every 500 ms sets the rhythm.
     */
    private boolean cursorVisible = false;


    /**
     * 文字基线
     */
    private float textY;

    /**
     * 下划线Y坐标
     */
    private float lineY;

    /**
     * 光标顶部Y坐标
     */
    private float cursorTop;

    /**
     * 光标底部Y坐标
     */
    private float cursorBottom;

    /**
     * 光标X坐标
     */
    private float cursorX;

    private InputMethodManager inputMethodManager;

    private Paint linePaint = null;

    private Paint cursorPaint = null;

    private TextPaint textPaint = null;

    private Paint.FontMetrics fontMetrics;

    private OnInputListener inputListener;

    /**
     * The code itself; getCodeText and the input listener receive this very builder, so the value
     * they hold changes with later edits.
     */
    private StringBuilder codeBuilder = new StringBuilder();

    public VerifyCodeEditView(Context context) {
        super(context);
        init(context);

    }

    public VerifyCodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerifyCodeEditView(Context context,
                              AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawUnderlines(canvas);
        drawCodeAndCursor(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            startCursorBlink();
        } else {
            stopCursorBlink();
        }
    }

    public CharSequence getCodeText() {
        return codeBuilder;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (outAttrs != null) {
            // Forces a numeric keyboard whatever input type the view itself has.
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        }
        return new BaseInputConnection(this, false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // FLAG_KEEP_TOUCH_MODE stops key events sent by the keyboard from taking the view
                // out of touch mode.
                event = KeyEvent.changeFlags(event, event.getFlags() | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                return super.sendKeyEvent(event);
            }
        };
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Delete drops the last digit when there is one; a digit key appends keyCode - KEYCODE_0
        // (KEYCODE_7 gives 7) while fewer than codeLength digits exist. The listener fires only on
        // the key that brings the length to exactly codeLength, and super still receives every
        // event.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (codeBuilder.length() > 0) {
                codeBuilder.deleteCharAt(codeBuilder.length() - 1);
                invalidate();
            }
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (codeBuilder.length() < codeLength) {
                int num = keyCode - KeyEvent.KEYCODE_0;
                codeBuilder.append(num);
                invalidate();
                if (inputListener != null && codeBuilder.length() == codeLength) {
                    inputListener.onInputComplete(codeBuilder);
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the font's full top-to-bottom extent; width comes from the spec, with the
        // suggested minimum as the wanted size.
        int height = (int) (fontMetrics == null ? 0 : (fontMetrics.bottom - fontMetrics.top));
        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec)
        );
        // When codeLength slots at charWidth leave less than 30 px per gap, charWidth shrinks so
        // that each gap becomes exactly 30. With width 120, six slots and 700 px available, 720
        // overflows by 20, giving 120 - (20 + 5 x 30) / 6 = 91.67 and gaps of (700 - 550) / 5 =
        // 30. With 800 px, the 80 px surplus gives 120 - 70 / 6 = 108.33, again with 30 px gaps. A
        // later pass at the same width changes nothing.
        if (codeLength > 1) {
            float startX = charWidth * codeLength;
            int avail = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            if (avail - startX <= 0) {
                float diff = Math.abs(avail - startX);
                float curMaxSpace = 30;
                float newW = charWidth - (diff + (codeLength - 1) * curMaxSpace) / codeLength;
                if (newW > 0) {
                    charWidth = newW;
                    UcLog.e("VerifyCodeEditView", "width <= 0,调整mWidthPerChar: " + charWidth);
                }
            } else {
                float maxIm = 30;
                if ((avail - startX) <= ((codeLength - 1) * maxIm)) {
                    float intervalNew = (codeLength - 1) * maxIm - (avail - startX);
                    float newW = charWidth - intervalNew / codeLength;
                    if (newW > 0) {
                        charWidth = newW;
                        UcLog.d("VerifyCodeEditView", "width <= 30,调整mWidthPerChar:" + charWidth);
                    }
                }
            }
            avail = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            // The gap divides by codeLength - 1, which the codeLength > 1 guard keeps nonzero.
            charSpace = (avail - charWidth * codeLength) / (codeLength - 1);
            UcLog.d("VerifyCodeEditView", "mCharSpace " + charSpace);
        }
        // Half the stroke width is subtracted so the whole underline stays inside the bottom edge.
        lineY = getMeasuredHeight() - lineWidth / 2;
        // Ascent is negative, so the baseline sits below the center by half the ascent's size; the
        // cursor then spans from ascent to descent around that baseline.
        textY = getMeasuredHeight() / 2f - (fontMetrics == null ? 0f : (fontMetrics.ascent / 2));
        cursorTop = textY + (fontMetrics == null ? 0f : fontMetrics.ascent);
        cursorBottom = textY + (fontMetrics == null ? 0f : fontMetrics.descent);
    }

    /**
     * Replaces the whole code with the leading digits of the input; copying stops at the first
     * non-digit. Digits beyond codeLength are dropped.
     */
    public void setCodeText(CharSequence code) {
        // Clearing first means a null or empty input empties the code; the listener fires only
        // when the copied digits fill every slot.
        codeBuilder.delete(0, codeBuilder.length());
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < code.length() && codeBuilder.length() < codeLength; i++) {
                char ch = code.charAt(i);
                if (Character.isDigit(ch)) {
                    codeBuilder.append(ch);
                } else {
                    break;
                }
            }
        }
        invalidate();
        if (inputListener != null && codeBuilder.length() == codeLength) {
            inputListener.onInputComplete(codeBuilder);
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.inputListener = onInputListener;
    }

    private void drawUnderlines(Canvas canvas) {
        for (int i = 0; i < codeLength; i++) {
            // Slot i starts at paddingLeft + i x (charWidth + charSpace); e.g. width 91.67 and gap
            // 30 put slot 2 at 243.33 past the padding.
            float startX = getPaddingLeft() + i * (charWidth + charSpace);
            canvas.drawLine(startX, lineY, startX + charWidth, lineY, linePaint);
        }
    }

    private void drawCodeAndCursor(Canvas canvas) {
        int validCount = codeBuilder == null ? 0 : codeBuilder.length();
        cursorVisible = !cursorVisible;
        // The cursor sits at the center of the first empty slot and is not drawn once every slot
        // holds a digit.
        if (validCount < codeLength && cursorVisible) {
            float cursorXBegin = getPaddingLeft() + validCount * (charWidth + charSpace) + charWidth / 2;
            cursorX = cursorXBegin;
            canvas.drawLine(cursorXBegin, cursorTop, cursorXBegin, cursorBottom, cursorPaint);
        }
        if (TextUtils.isEmpty(codeBuilder)) {
            return;
        }
        for (int i = 0; i < validCount; i++) {
            // The text paint is centered, so each digit's x is the center of its slot.
            float startX = getPaddingLeft() + i * (charWidth + charSpace) + charWidth / 2;
            canvas.drawText(codeBuilder, i, i + 1, startX, textY, textPaint);
        }
    }


    private void startCursorBlink() {
        // Like the other handler helpers, does nothing before init creates the handler; the first
        // blink comes after 500 ms, and the handler then re-posts itself.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(CURSOR_MSG, 500);
        }
    }

    private void stopCursorBlink() {
        if (handler != null) {
            handler.removeMessages(CURSOR_MSG);
            // Setting true here means the next draw flips it to false, so the cursor is hidden
            // after focus is lost.
            cursorVisible = true;
        }
    }

    private void scheduleShowSoftInput(long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT, delay);
        }
    }

    /**
     * Created in init and shared by the blink and keyboard messages, which the two codes below
     * tell apart.
     */
    CursorHandler handler;
    private static final int CURSOR_MSG = 1;
    private static final int SHOW_SOFT_INPUT = 2;

    /**
     * With a null context nothing below runs, so the paints and the handler stay unset.
     */
    private void init(Context context) {
        if (context == null) {
            return;
        }
        charWidth = getResources().getDimensionPixelOffset(R.dimen.uc_verify_code_width);
        textSize = getResources().getDimensionPixelOffset(R.dimen.uc_verify_code_textSize);
        textColor = ResourceUtils.getColor(
                ThemeManager.getInstance().getColor(R.color.L_C011, R.color.D_C011)
        );
        lineColor = ResourceUtils.getColor(
                ThemeManager.getInstance().getColor(R.color.L_C041, R.color.D_C041)
        );
        cursorColor = getResources().getColor(R.color.uc_verify_cursor_color);
        lineWidth = getResources().getDimensionPixelOffset(R.dimen.uc_verify_line_width);
        pastePopupWidth = getResources().getDimensionPixelOffset(R.dimen.uc_verify_paste_width);
        pastePopupHeight = getResources().getDimensionPixelOffset(R.dimen.uc_verify_paste_height);
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // Must follow setTextSize, because the metrics reflect the paint's current size and drive
        // onMeasure's height and baseline.
        fontMetrics = textPaint.getFontMetrics();

        cursorPaint = new Paint();
        cursorPaint.setStrokeWidth(lineWidth);
        cursorPaint.setColor(cursorColor);
        cursorPaint.setAntiAlias(true);
        handler = new CursorHandler(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // The background and the native cursor are removed because onDraw paints the underlines
        // and its own cursor.
        setBackground(null);
        setCursorVisible(false);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap asks for the soft keyboard at once, through the handler.
                scheduleShowSoftInput(0);

            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when the clipboard holds no text, so the long click is not
                // consumed.
                CharSequence text = getFirstClipboardText();
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                int[] location = new int[2];
                getLocationInWindow(location);
                if (pastePopup == null) {
                    createPastePopup();
                }
                if (!pastePopup.isShowing()) {
                    // Placed in window coordinates, centered on the last drawn cursor x with its
                    // bottom at the cursor top; the popup is created once and then reused.
                    pastePopup.showAtLocation(
                            VerifyCodeEditView.this,
                            Gravity.NO_GRAVITY,
                            location[0] + (int) (cursorX - pastePopupWidth / 2),
                            location[1] + (int) (cursorTop - pastePopupHeight)
                    );
                }
                return true;
            }
        });
        // Asks for the keyboard 500 ms after construction.
        scheduleShowSoftInput(500);
    }

    /**
     * Returns the first clip item's text, or an empty string when the clipboard, clip or item is
     * missing; a non-text item can give null, which callers treat as empty through
     * TextUtils.isEmpty.
     */
    private CharSequence getFirstClipboardText() {
        ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip != null && clip.hasPrimaryClip()) {
            ClipData cd = clip.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                ClipData.Item item = cd.getItemAt(0);
                if (item != null) {
                    return item.getText();
                }
            }
        }
        return "";
    }

    /**
     * Static and holding the view weakly, so queued messages do not keep the view alive; the
     * no-argument Handler binds to the looper of the thread that constructs it.
     */
    private static class CursorHandler extends Handler {

        WeakReference<VerifyCodeEditView> viewRef;

        CursorHandler(VerifyCodeEditView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CURSOR_MSG:
                    if (viewRef != null) {
                        VerifyCodeEditView view = viewRef.get();
                        if (view != null) {
                            view.invalidate();
                            // Re-posts only while the view still exists, so the blink continues
                            // until stopCursorBlink removes it or the view is collected.
                            sendEmptyMessageDelayed(CURSOR_MSG, 500);
                        }
                    }
                    break;
                case SHOW_SOFT_INPUT:
                    if (viewRef != null) {
                        VerifyCodeEditView view = viewRef.get();
                        if (view != null && view.inputMethodManager != null) {
                            view.inputMethodManager.showSoftInput(view, 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties the code and redraws without calling the listener.
     */
    public void clearCode() {
        codeBuilder.delete(0, codeBuilder.length());
        invalidate();
    }

    private PopupWindow pastePopup;

    private void createPastePopup() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.uc_paste_menu_layout, null);
        // A tap anywhere on the popup pastes the clipboard's leading digits and then closes it.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence text = getFirstClipboardText();
                if (!TextUtils.isEmpty(text)) {
                    setCodeText(text);
                }
                if (pastePopup != null && pastePopup.isShowing()) {
                    pastePopup.dismiss();
                }

            }
        });
        // Sized from the paste dimensions that init reads.
        pastePopup = new PopupWindow(contentView, pastePopupWidth, pastePopupHeight);
        pastePopup.setOutsideTouchable(true);
    }

    private int pastePopupWidth;
    private int pastePopupHeight;

    /**
     * 验证码输入完成监听
     */
    public interface OnInputListener {
        /**
         * Called with the live code builder once it holds exactly codeLength digits, whether from
         * key entry or from setCodeText.
         */
        void onInputComplete(CharSequence code);
    }

}
