package com.telrovik.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's page area: one page per bottom tab, switched by the tab bar.
 */
public class HomeContentView extends ViewPager {

    /**
     * Only the two standard constructors, for code and layout inflation.
     */
    public HomeContentView(Context context) {
        super(context);
    }

    public HomeContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
