package com.zendevan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The phone number field; the number is read without the spaces it may be shown with.
 */
public class PhoneEditText extends EditText {
    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getPhoneText() {
        CharSequence text = getText();
        // Only spaces are removed; other separators stay. For example, "12 34 56" reads as
        // "123456", and empty text is returned as it is.
        return TextUtils.isEmpty(text) ? text : text.toString().replace(" ", "");
    }
}
