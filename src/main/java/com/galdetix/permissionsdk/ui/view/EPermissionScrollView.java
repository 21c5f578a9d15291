/*
 * A ScrollView whose height can be capped by the maxHeight XML attribute. When the cap is
 * positive, it replaces the parent's height constraint with an at-most limit of that size.
 */
package com.galdetix.permissionsdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.galdetix.epermission.R;

public class EPermissionScrollView extends ScrollView {

    private int maxHeight;

    /**
     * No attributes are read here, so maxHeight stays 0 and the height is not capped.
     */
    public EPermissionScrollView(Context context) {
        super(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EPermissionScrollView);
        // A cap given as match_parent or wrap_content comes back as a negative constant, which
        // onMeasure ignores.
        maxHeight = a.getLayoutDimension(R.styleable.EPermissionScrollView_maxHeight, maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // This replaces the parent's height spec, so a cap of 300px lets content grow to 300px
            // even if the parent offered a different height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public EPermissionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public EPermissionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
}
