/*
 * Guide overlay that inflates a pager, a sliding indicator and an enter button into itself.
 * setData fills the pager with one page per item, and an enter tap is reported to a single
 * listener. The indicator follows the pager's scroll while visible and is hidden when there is at
 * most one page.
 */
package com.telrovik.core.ui.flash.view;

import dialog.model.DialogContent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lib.base.ui.widget.SlidingIndicator;
import com.telrovik.R;
import com.telrovik.core.ui.flash.adapter.SampleGuidePageAdapter;

import java.util.List;

public class SampleGuideView extends FrameLayout {
    private ViewPager viewPager;
    private SlidingIndicator indicator;
    private TextView enterButton;
    private SampleGuideView.IClickListener clickListener;

    public SampleGuideView(@NonNull Context context) {
        this(context, null);
    }

    public SampleGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, null, 0);
    }

    /**
     * Every constructor ends here, the shorter ones passing null attributes and a zero style, so
     * initView runs once per instance.
     */
    public SampleGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_sample_guide, this, true);
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);
        enterButton = findViewById(R.id.tv_enter);
        bindEnterClick();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 0 equals View.VISIBLE, so a hidden indicator gets no updates. A call such as
                // position 1 with offset 0.5 places it halfway between the second and third pages.
                if (indicator != null && indicator.getVisibility() == 0) {
                    indicator.updateSlide(position, positionOffset);
                }

            }
        });
    }

    private void onEnterClicked(View view) {
        // Taps that arrive before setClickListener are ignored.
        if (clickListener != null) {
            clickListener.enter();
        }
    }

    private void bindEnterClick() {
        enterButton.setOnClickListener(v -> onEnterClicked(v));
    }

    public void setClickListener(SampleGuideView.IClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<DialogContent> items) {
        viewPager.setAdapter(new SampleGuidePageAdapter(getContext(), items));
        // A null or single-item list still gets an adapter but hides the indicator, and nothing
        // here makes it visible again.
        if (items == null || items.size() <= 1) {
            indicator.setVisibility(INVISIBLE);
        }

    }

    public interface IClickListener {
        void enter();
    }
}
