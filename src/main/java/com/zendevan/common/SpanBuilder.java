/*
 * Gathers styled SpanText pieces into one SpannableStringBuilder and moves the result into a
 * TextView. applyTo copies the text and clears the builder, so the same builder can be filled
 * again.
 */
package com.zendevan.common;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

public class SpanBuilder {

    private SpannableStringBuilder span;

    private SpanBuilder() {
        span = new SpannableStringBuilder();
    }

    public static SpanBuilder create() {
        return new SpanBuilder();
    }

    /**
     * Each piece writes its own text and spans, then release is called on it.
     */
    public SpanBuilder append(SpanText labelSpan) {
        labelSpan.appendTo(span);
        labelSpan.release();
        return this;
    }

    /**
     * The buffer is copied before it is cleared, so the TextView gets independent content. The
     * buffer is cleared even when textView is null, which throws away what was appended.
     */
    public void applyTo(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(span);
        span.clear();
        if (textView != null) {
            textView.setText(text);
        }
    }
}
