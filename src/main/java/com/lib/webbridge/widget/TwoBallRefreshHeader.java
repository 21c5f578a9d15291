/*
 * Provides a pull-to-refresh header for SmartRefreshLayout that shows a TwoBallView indicator and
 * a tips strip. The layout first hands over its kernel through onInitialized. While the user
 * drags, onMoving feeds the drag percent to the balls and hides the tips. onStateChanged starts
 * the looping ball animation on release and stops and hides it on finish. showTips animates the
 * tips strip open, and setColor recolours the balls, tip text and tip background together.
 */
package com.lib.webbridge.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lib.base.util.ScreenUtils;
import com.lib.webbridge.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

@SuppressLint("RestrictedApi")
public class TwoBallRefreshHeader extends FrameLayout implements RefreshHeader {

    private static final String TAG = "TwoBallRefreshHeader";

    private static final int HIDE_DELAY_MS = 2 * 1000;

    /**
     * Refresh kernel received in onInitialized.
     */
    private RefreshKernel kernel;

    private View rootView;
    private TwoBallView ballView;
    private RelativeLayout tipsLayout;
    private TextView tipsText;
    //提示文字背景
    private View tipsBg;


    public TwoBallRefreshHeader(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TwoBallRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TwoBallRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 视图初始化
     */
    private void initViews(Context context) {
        // With attachToRoot true, inflate returns this header itself, so the lookups below search
        // the freshly inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.news2345_two_ball_header, this, true);
        ballView = rootView.findViewById(R.id.two_ball);
        tipsLayout = rootView.findViewById(R.id.vg_tips);
        tipsText = rootView.findViewById(R.id.tv_tips);
        tipsBg = rootView.findViewById(R.id.view_tips_bg);
    }

    /**
     * 提示信息动画展现
     *
     * @param text 提示信息
     */
    private void showTips(String text) {
        // The text starts at 60% scale and the background starts fully transparent, so the first
        // animation frame begins from this pose.
        tipsText.setScaleX(0.6f);
        tipsText.setScaleY(0.6f);
        tipsText.setText(text);
        tipsBg.setAlpha(0);
        tipsLayout.setVisibility(VISIBLE);
        // The keys 0–4 split the 244 ms run into three phases. In 0–1 the text grows to 0.75 and
        // the background fades to 0.06 alpha. In 1–3 the side margins narrow from 35dp to 10dp and
        // the text grows to 1.06. In 3–4 the margins reach 0 and the text settles at 1.0.
        // DecelerateInterpolator acts on the whole run, so the early phases pass fastest.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f, 2.0f, 3.0f, 4.0f);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // A value of exactly 0 matches no branch, which leaves the preset 0.6 scale and
                // zero alpha in place.
                if (value > 0 && value <= 1) {
                    tipsText.setScaleX(0.6f + 0.15f * value);
                    tipsText.setScaleY(0.6f + 0.15f * value);
                    tipsBg.setAlpha(0.06f * value);
                    // The cast requires the parent of vg_tips in the inflated layout to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
                    layoutParams.leftMargin = ScreenUtils.dp2px(35);
                    layoutParams.rightMargin = ScreenUtils.dp2px(35);
                    tipsLayout.setLayoutParams(layoutParams);

                } else if (value > 1 && value <= 3) {
                    tipsBg.setAlpha(0.06f);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
                    // Example: at value 2 each margin is 35dp − 25dp × 0.5 = 22.5dp, and the scale
                    // is 0.75 + 0.31 × 0.5 = 0.905.
                    layoutParams.leftMargin = (int) (ScreenUtils.dp2px(35) - ScreenUtils.dp2px(25) * (value - 1) / 2.0f);
                    layoutParams.rightMargin = (int) (ScreenUtils.dp2px(35) - ScreenUtils.dp2px(25) * (value - 1) / 2.0f);
                    tipsLayout.setLayoutParams(layoutParams);
                    tipsText.setScaleX(0.75f + 0.31f * (value - 1) / 2.0f);
                    tipsText.setScaleY(0.75f + 0.31f * (value - 1) / 2.0f);

                } else if (value > 3 && value <= 4) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
                    // At value 3 each margin is 10dp and at 4 it is 0, so the strip ends spanning
                    // its parent's full width.
                    layoutParams.leftMargin = (int) (ScreenUtils.dp2px(10) - ScreenUtils.dp2px(10) * (value - 3));
                    layoutParams.rightMargin = (int) (ScreenUtils.dp2px(10) - ScreenUtils.dp2px(10) * (value - 3));
                    tipsLayout.setLayoutParams(layoutParams);
                    tipsText.setScaleX(1.06f - 0.06f * (value - 3.0f));
                    tipsText.setScaleY(1.06f - 0.06f * (value - 3.0f));
                }
            }
        });
        animator.setDuration(244);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    //RefreshHeader
    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is declared unsupported, and onHorizontalDrag ignores it.
        return false;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        this.kernel = kernel;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    //RefreshInternal

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // This repeats the RefreshFinish handling in onStateChanged. Returning 0 asks the layout
        // to retract the header without an extra delay.
        ballView.stopAnimation();
        ballView.setVisibility(GONE);
        return 0;
    }

    /**
     * 下拉监听
     */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Only user drags move the balls. Moves made by the layout itself leave the pose alone, so
        // a running loop is not disturbed. Percents above 1 from over-pulling are ignored by
        // setProgress.
        if (isDragging) {
            ballView.setVisibility(VISIBLE);
            ballView.setProgress(percent);
            tipsLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The header keeps a fixed position drawn in front of the content rather than sliding with
        // it.
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * 刷新状态改变
     */
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // On release the loop starts, but startAnimation does nothing unless onMoving has already
        // made the ball view visible.
        if (newState == RefreshState.RefreshReleased) {
            ballView.startAnimation();
            tipsLayout.setVisibility(GONE);
        } else if (newState == RefreshState.RefreshFinish) {
            ballView.stopAnimation();
            ballView.setVisibility(GONE);
            tipsLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置球、提示文字及提示背景的颜色
     */
    public void setColor(int color) {
        // The null checks let a colour be applied even if a view id is absent from the inflated
        // layout.
        if (ballView != null) {
            ballView.setBallColor(color);
        }
        if (tipsText != null) {
            tipsText.setTextColor(color);
        }
        if (tipsBg != null) {
            tipsBg.setBackgroundColor(color);
        }
    }

}
