/*
 * Holds one run of text with its color, size, style, a leading line break and a click span, and
 * writes it with matching spans into a SpannableStringBuilder. The setters return this so calls
 * can be chained.
 */
package com.zendevan.common;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

public class SpanText {

    private String text;
    private int color;
    private boolean newLine;
    private int textSize;
    private int style;

    private ClickableSpan clickSpan;

    /**
     * Empty text adds nothing, not even the line break. start is taken before the line break, so
     * every span also covers the "\n".
     */
    private void applySpans(SpannableStringBuilder span) {
        if (span == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int start = span.length();
        if (newLine) {
            span.append("\n");
        }
        span.append(text);
        if (textSize != 0) {
            // The true argument makes textSize count in dp rather than pixels.
            span.setSpan(new AbsoluteSizeSpan(textSize, true), start, span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        try {
            // The color is always applied. Its default of 0 is fully transparent, so text without
            // setColor does not show.
            span.setSpan(new ForegroundColorSpan(color), start, span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Style 1 makes the run bold, and style 2 switches it to the sans-serif-thin family.
        if (style == 1) {
            span.setSpan(new StyleSpan(Typeface.BOLD), start, span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style == 2) {
            span.setSpan(new TypefaceSpan("sans-serif-thin"), start, span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (clickSpan != null) {
            span.setSpan(clickSpan, start, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void release() {

    }

    public SpanText setText(String text) {
        this.text = text;
        return this;
    }

    public SpanText setColor(int color) {
        this.color = color;
        return this;
    }

    public SpanText setClickSpan(ClickableSpan clickSpan) {
        this.clickSpan = clickSpan;
        return this;
    }

    public void appendTo(SpannableStringBuilder span) {
        applySpans(span);
    }
}
