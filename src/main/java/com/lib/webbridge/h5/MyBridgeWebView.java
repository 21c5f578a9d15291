/*
 * Extends the jsbridge2 BridgeWebView so touches work inside scrolling containers. When a single
 * finger goes down, the nearest scrolling ancestor is told not to intercept, and it is released on
 * up or cancel. Moves beyond a small slop from the down point are intercepted for this view.
 * Registered listeners are told of each scroll change, the latest touch screen coordinates are
 * published, and the clients last set are kept so the getters can return them. Any views in
 * childViews are re-measured at their current size and placed at left/top offsets looked up by
 * their tag.
 */
package com.lib.webbridge.h5;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"deprecation", "rawtypes", "unchecked", "unused"})
public class MyBridgeWebView extends com.github.lzyzsd.jsbridge2.BridgeWebView {
    // Distance, in event coordinates, that a move must exceed from the down point on either axis
    // to count as a drag.
    private static final int TOUCH_SLOP = 10;
    private static final String TAG = "MyBridgeWebView";

    private int lastScrollX;
    private int lastScrollY;

    // Created on the first addScrollChangedListener call and null until then, which is why readers
    // check for null.
    private List<OnWebViewScrollChanged> scrollListeners;
    // Down point stored on ACTION_DOWN; each move's delta is measured from here, not from the
    // previous move.
    private float lastTouchX;
    private float lastTouchY;
    private boolean isDragging;

    public MyBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyBridgeWebView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    // Walks up the parent chain and returns the first ViewPager, AbsListView, ScrollView or
    // HorizontalScrollView. If there is none, it returns the first parent that is not a View, such
    // as the window root. It returns null only when the chain ends at a detached view.
    private ViewParent findScrollableParent(View child) {
        if (child == null || child.getParent() == null) {
            return null;
        }

        ViewParent parent = child.getParent();

        if (parent instanceof ViewPager) {
            return parent;
        }

        if (parent instanceof AbsListView) {
            return parent;
        }

        if (parent instanceof ScrollView) {
            return parent;
        }

        if (parent instanceof HorizontalScrollView) {
            return parent;
        }

        if (parent instanceof View) {
            return findScrollableParent((View) parent);
        }

        return parent;
    }

    // Null and duplicate listeners are ignored; notification follows insertion order.
    public void addScrollChangedListener(OnWebViewScrollChanged listener) {
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    // Does nothing for a listener that was never added.
    public void removeScrollChangedListener(OnWebViewScrollChanged listener) {
        if (listener != null && scrollListeners != null && !scrollListeners.isEmpty()) {
            if (scrollListeners.contains(listener)) {
                scrollListeners.remove(listener);
            }
        }
    }

    // Set to true in onDraw the first time the root view has a background, and never reset.
    private boolean rootBackgroundSet = false;

    /**
     * 记录当前触摸落点（屏幕坐标）
     */
    public float rawX = 0.0f;
    // Both fields are overwritten by every event that reaches onTouchEvent, so they hold the most
    // recent point.
    public float rawY = 0.0f;
    // Set only after super.destroy() returns, so isDestroyed() is still false while destruction
    // runs.
    private boolean destroyed = false;

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        // Detaches from the parent first; the cast requires the parent to be a ViewGroup.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
        destroyed = true;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // On a down event, onTouchEvent runs here before normal dispatch, so the scrollable parent
        // is asked to stop intercepting early; normal dispatch below may deliver the same event to
        // onTouchEvent again.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !onInterceptTouchEvent(event)) {
            onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!rootBackgroundSet && getRootView().getBackground() != null) {

            rootBackgroundSet = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Actions are compared unmasked, so pointer-indexed actions such as a second finger down
        // match no case and leave isDragging unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // 记录初始触摸点
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                isDragging = false; // 初始状态不是拖动
                break;

            case MotionEvent.ACTION_MOVE:
                // 计算滑动的距离变化
                float deltaX = ev.getX() - lastTouchX;
                float deltaY = ev.getY() - lastTouchY;
                // Example: down at (100,200) and a move to (105,215) gives deltaY 15 > 10, so this
                // is a drag. Because each move is compared with the down point, returning to
                // within 10 clears the flag again.
                isDragging = (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP);

                break;

            case MotionEvent.ACTION_UP:
                isDragging = false; // 触摸事件结束，退出拖动状态
                break;
        }

        // Returning true makes the framework send the rest of the gesture to this view's
        // onTouchEvent and send ACTION_CANCEL to any child that had it.
        if (isDragging) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private int childTop, childLeft;

    private List<View> childViews = new ArrayList<>();

    // Left offsets keyed by view tag; onLayout expects each visible child's tag to be a String
    // present in both this map and childTopByTag.
    private HashMap<String, Integer> childLeftByTag = new HashMap<>();

    private HashMap<String, Integer> childTopByTag = new HashMap<>();

    private HashMap<String, Integer> childTagMap = new HashMap<>();

    private HashMap<String, Integer> childTagIndex = new HashMap<>();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the WebView's own layout, each visible view in childViews is placed at its
        // looked-up left/top and sized to its measured width and height.
        super.onLayout(changed, left, top, right, bottom);

        if (childViews != null) {
            for (View childView : childViews) {
                if (childView.getVisibility() == View.VISIBLE) {
                    String tagKey = (String) childView.getTag();
                    childLeft = childLeftByTag.get(tagKey);
                    childTop = childTopByTag.get(tagKey);

                    childView.layout(childLeft, childTop, childLeft + childView.getMeasuredWidth(), childTop + childView.getMeasuredHeight());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each visible child is re-measured with EXACTLY its current measured size, so one
        // measured at 200x80 stays 200x80.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (childViews != null) {
            for (View childView : childViews) {

                if (childView.getVisibility() == View.VISIBLE) {
                    int childwidth = childView.getMeasuredWidth();
                    int childHeight = childView.getMeasuredHeight();
                    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            childwidth, MeasureSpec.EXACTLY);
                    int childHeightMeasureSpec = MeasureSpec
                            .makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                    childView.measure(childWidthMeasureSpec,
                            childHeightMeasureSpec);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // l and t are the new scroll offsets, and oldl and oldt the previous ones; listeners are
        // called in registration order.
        if (scrollListeners != null && !scrollListeners.isEmpty()) {
            for (OnWebViewScrollChanged listener : scrollListeners) {
                if (listener != null) {
                    listener.onScrollChanged(l, t, oldl, oldt);
                }
            }
        }
    }
    /*
    웹뷰 스크롤 이벤트 대응 interface
     */

    public interface OnWebViewScrollChanged {

        void onScrollChanged(int x, int y, int oldx, int oldy);
    }



    // Written in onTouchEvent; scrollDistanceY is the vertical travel from down to up, negative
    // when the finger moved upward.
    float touchDownY;
    long touchDownTime;
    float scrollDistanceY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Looked up again on every event, so a reparented view uses its current ancestors.
        ViewParent scrollableParent = findScrollableParent(MyBridgeWebView.this);
        if (scrollableParent != null) {
            // Only a single-finger down disallows interception; the request is released on up or
            // cancel, so the ancestor can intercept again between gestures.
            if (event.getAction() == MotionEvent.ACTION_DOWN && MotionEventCompat.getPointerCount(event) == 1) {
                // 一根手指点击下去, 禁止事件拦截
                scrollableParent.requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 手指离开后, 允许事件拦截
                scrollableParent.requestDisallowInterceptTouchEvent(false);
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下
                touchDownTime = System.currentTimeMillis();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起
                scrollDistanceY = event.getY() - touchDownY;
                break;
        }

        MyBridgeWebView.this.rawX = event.getRawX();
        MyBridgeWebView.this.rawY = event.getRawY();
        // Takes focus on any touch if the view is not already focused. An exception from the
        // WebView's own handling is printed, and the event is then reported as consumed.
        try {
            if (!isFocused()) {
                requestFocus();
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private WebChromeClient chromeClient;
    private WebViewClient webViewClient;

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // The client is stored before it is passed to super so that getWebChromeClient returns it;
        // setWebViewClient does the same.
        this.chromeClient = webChromeClient;
        super.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        super.setWebViewClient(webViewClient);
    }
}
