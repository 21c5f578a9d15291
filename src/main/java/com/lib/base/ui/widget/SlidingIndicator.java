/*
 * Shows a row of dots with a slider image over them that follows paging progress, inside a
 * horizontal scroll view. buildLayout puts a LinearLayout of dots and the slider ImageView into
 * one FrameLayout, which becomes the scroll view's only child. The setters only store values,
 * which take effect the next time initViews rebuilds the layout. updateSlide builds the layout the
 * first time if needed. From a page index and fraction, it computes the slider's left margin and
 * width, stretching it between dots.
 */
package com.lib.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.lib.base.R;

/**
 * 滑动指示器
 */
public class SlidingIndicator extends HorizontalScrollView {
	
	/** 圆点个数 */
	private int dotNumber;

	/** 圆点view的宽度 */
	private int ivWidth;
	
	/** 圆点view的高度 */
	private int ivHeight;

	
	/** 点view的背景，用Resource来设置  */
	private int dotBg;
	
	/** 滑动view的背景，用Resource来设置 */
	private int slidingBg;

	/** 滑动view  */
	private ImageView slidingView;
	
	/** root布局 */
	private FrameLayout rootLayout;
	
	/** 指示器布局 */
	private LinearLayout indicatorContainer;

	/** 当前滑动view的偏移量 */
	float slideOffset = 0;

	/**
	 * 初始化函数
	 * @param context 上下文
	 */
	public SlidingIndicator(Context context) {
		this(context, null);
	}

	public SlidingIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 默认值
		dotNumber = 4;
		// These are raw pixel sizes, applied directly as layout params with no dp conversion.
		ivWidth = 40;
		ivHeight = 20;
		dotBg = R.drawable.ease_btn_blue_normal_shape;
		slidingBg = R.drawable.shape_iv_view_bg;

		// The context is kept so that initViews can rebuild the layout later.
		this.context = context;
	}
	
	private Context context;

	// 构建整体布局
	private void buildLayout(Context context, int ivWidth, int ivHeight) {

		// Wrap-content lets the row grow wider than the view, so the scroll view can scroll when
		// there are many dots.
		rootLayout = new FrameLayout(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(layoutParams);

		// 初始化linearlayout
		indicatorContainer = new LinearLayout(context);
		indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		indicatorContainer.setLayoutParams(linearLayoutParam);

		// The slider is added after the dot row, so it draws on top. Its horizontal position comes
		// only from its left margin.
		slidingView = new ImageView(context);
		MarginLayoutParams Mlayoutparam = new MarginLayoutParams(ivWidth,
				ivHeight);
		slidingView.setLayoutParams(Mlayoutparam);
		slidingView.setBackgroundResource(slidingBg);

		// Each dot is half the configured width, and the rest of the width is split as margin on both sides.
		// For 40x20, each dot is 20 wide with 10 on each side.
		int dotwidth = ivWidth >>> 1;
		int marginPix = (ivWidth - dotwidth) >>> 1; // 右移1位=除2

		// Each dot slot is exactly ivWidth wide, so slot i starts at i * ivWidth, the same offset
		// updateSlide uses for page i.
		for (int i = 0; i < dotNumber; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(dotBg);
			LinearLayout.MarginLayoutParams mlayoutParams = new LinearLayout.LayoutParams(
					dotwidth, ivHeight);
			mlayoutParams
					.setMargins(marginPix, 0, ivWidth - dotwidth - marginPix, 0);
			imageView.setLayoutParams(mlayoutParams);
			indicatorContainer.addView(imageView);
		}

		rootLayout.addView(indicatorContainer);
		rootLayout.addView(slidingView);
		// Old content is removed first, because a HorizontalScrollView accepts only one direct
		// child and a second addView would throw.
		SlidingIndicator.this.removeAllViews();
		SlidingIndicator.this.addView(rootLayout);
	}

	/***
	 * 滑动动作
	 * 
	 * @param position
	 *            当前页的index
	 * @param positionOffset
	 *            当前滑动的百分比
	 */
	public void updateSlide(int position, float positionOffset) {

		// The layout is built here if initViews has not been called yet.
		if (slidingView == null || slidingView.getLayoutParams() == null) {
			initViews();
		}
		int currentWidth = ivWidth;

		// 偏移量在前半段
		if (positionOffset > 0 && positionOffset <= 0.5) {
			// In the first half the slider narrows while moving. Example: ivWidth 40, position 1,
			// offset 0.25 gives width 30 and offset 40 + 0.25 * 70 = 57.5.
			int newWidth = (int) (currentWidth * (1 - positionOffset));
			slideOffset = position * currentWidth + positionOffset
					* (currentWidth + newWidth);
			currentWidth = newWidth;

		} else if (positionOffset > 0.5 && positionOffset <= 1) {
			// In the second half it widens again. Offset 0.75 gives width 30 and 40 + 0.75 * 50 =
			// 77.5. At 1.0 it gives width 40 and offset 80, the next slot. Both branches give 70
			// at 0.5, so the motion is continuous.
			int newWidth = (int) (currentWidth * positionOffset);
			slideOffset = position * currentWidth + positionOffset
					* ((currentWidth + currentWidth) - newWidth);
			currentWidth = newWidth;
		} else {
			// An offset of 0, a negative one or one above 1 leaves the slider at full width,
			// exactly on slot position.
			slideOffset = position * currentWidth;
		}

		MarginLayoutParams layoutparam = (MarginLayoutParams) slidingView
				.getLayoutParams();
		layoutparam.width = currentWidth;
		// The fractional offset is rounded to the nearest whole pixel margin.
		layoutparam.leftMargin = Math.round(slideOffset);
		slidingView.setLayoutParams(layoutparam);
	}

	/**
	 * 初始化所有view
	 */
	public void initViews() {
		buildLayout(context, ivWidth, ivHeight);
	}

	/**
	 * 设置圆点背景
	 * 
	 * @param dotBg 背景资源
	 */
	public void setDotBg(@DrawableRes int dotBg) {
		// This setter and the others below only store the value, and the layout reflects it after
		// the next initViews.
		this.dotBg = dotBg;
	}

	/**
	 * 设置圆点view的高度，只接受1到100
	 * 
	 * @param ivHeight 高度
	 */
	public void setIvHeight(int ivHeight) {
		// Values outside 1 to 100 are ignored and the previous height is kept.
		if ((ivHeight > 0) && (ivHeight <= 100)) {
			this.ivHeight = ivHeight;
		}
	}

	/**
	 * 设置滑动view的背景
	 * 
	 * @param slidingBg 背景资源
	 */
	public void setIvSlidingBg(@DrawableRes int slidingBg) {
		this.slidingBg = slidingBg;
	}

	/**
	 * 设置圆点view的宽度，只接受1到100
	 * 
	 * @param ivWidth 宽度
	 */
	public void setIvWidth(int ivWidth) {
		if ((ivWidth > 0) && (ivWidth <= 100)) {
			this.ivWidth = ivWidth;
		}
	}

	/**
	 * 设置圆点个数，只接受正数
	 * 
	 * @param n 个数
	 */
	public void setNumber(int n) {
		if (n > 0) {
			dotNumber = n;
		}
	}
}
