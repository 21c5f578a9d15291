/*
 * Lays out tab views in one row of equal-width cells built from a TabManager. setItems asks each
 * TabItem to create its view, tags the view with its position and records the item in an
 * insertion-ordered map keyed by its command string. A parallel key list lets a position be turned
 * into a command. Every tab view shares one TabClickListener, which forwards command, view and
 * position to the registered OnItemClickListener. The selected tab is tracked separately and is
 * assigned only through setSelectedItemView, and clickItem simulates a tap by position.
 */
package com.telrovik.core.ui.widget;

import home.tab.TabItem;
import com.telrovik.core.ui.home.tab.TabManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telrovik.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页底部系统
 */
public class HomeBottomView extends ViewGroup {

    private static final String TAG = "HomeBottomView";

    /**
     * Keyed by getCmd(); if two tabs share a command, the second replaces the first here while
     * itemKeys still holds both keys, so the two collections can differ in size.
     */
    private LinkedHashMap<String, TabItem> itemMap;
    private List<String> itemKeys;
    private OnItemClickListener itemClickListener;
    private TabItem selectedItem;
    /**
     * Compared by reference in TabClickListener, so taps on the currently selected tab are
     * ignored.
     */
    private View selectedItemView;
    public HomeBottomView(Context context) {
        this(context, null);
    }

    public HomeBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 模拟点击事件
     *
     * @param position 要点击的View所在位置索引
     */
    public void clickItem(int position) {
        // Both collections stay null until the first setItems call.
        if (itemKeys == null) {
            return;
        }
        if (itemMap == null) {
            return;
        }

        // Both sizes are checked because duplicate commands can make the map shorter than the key
        // list.
        if (itemMap.size() <= position || itemKeys.size() <= position) {
            return;
        }
        TabItem item = itemMap.get(itemKeys.get(position));

        if (item == null || item.getView() == null) {
            return;
        }

        // Goes through TabClickListener like a real tap, so a simulated tap on the selected tab is
        // ignored and it also starts the 500 ms click lockout.
        item.getView().performClick();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public void resetItems(TabManager<TabItem> tabManager) {
        if (tabManager == null) {
            return;
        }
        // Nulling the map makes setItems allocate a fresh map and key list; otherwise the old keys
        // would stay in itemKeys and shift every position.
        removeAllViews();
        itemMap = null;
        setItems(tabManager);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int itemsWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        if (count == 0) {
            return;
        }
        // Integer division leaves the remainder unused at the right, e.g. 1080 px across 7 tabs
        // gives 154 px each, using 1078 px.
        int itemWidth = itemsWidth / count;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + i * itemWidth;
            // Each child fills the full height between the top and bottom padding, whatever height
            // it measured.
            child.layout(left, getPaddingTop(), left + itemWidth, getMeasuredHeight() - getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totleWidth = MeasureSpec.getSize(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int realWidth = totleWidth - paddingH;
        int count = getChildCount();
        int itemHeight = 0;

        if (count != 0) {
            int itemWidth = realWidth / count;

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // This cast needs margin-style params, which the generate methods of this class
                // supply.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                // A non-negative child dimension yields an exact spec, so every child is measured
                // exactly itemWidth wide.
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, paddingH, itemWidth);
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV, layoutParams.height);
                child.measure(childWidthSpec, childHeightSpec);
                int height = child.getMeasuredHeight();
                if (itemHeight < height) {
                    itemHeight = height;
                }
            }
        }

        int width = resolveSize(totleWidth, widthMeasureSpec);
        // Height is the tallest child plus vertical padding, e.g. children of 48 and 56 with 4 px
        // padding top and bottom give 64, then resolved against the spec.
        int height = resolveSize(itemHeight + paddingV, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setItems(TabManager<TabItem> tabManager) {
        if (tabManager == null) {
            return;
        }

        TabClickListener clickListener = new TabClickListener();
        if (itemMap == null) {
            itemMap = new LinkedHashMap<>(5);
            itemKeys = new ArrayList<>(5);
        }

        int size = tabManager.getCount();
        for (int i = 0; i < size; i++) {
            TabItem item = tabManager.getTab(i);
            View view = item.createView(this);

            // Read back in TabClickListener to report the position.
            view.setTag(R.id.bottom_position, i);
            view.setOnClickListener(clickListener);
            // Re-applies the item's current selected flag now that its view exists.
            item.setSelected(item.isSelected());
            String key = item.getCmd();
            itemMap.put(key, item);
            itemKeys.add(key);
            addView(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSelectedItemView(int index) {
        if (itemKeys == null || itemKeys.size() <= index) {
            return;
        }

        setSelectedItemView(itemKeys.get(index));
    }

    /**
     * The previous item is deselected first, so an unknown command leaves no item selected.
     */
    public void setSelectedItemView(String cmd) {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
            selectedItem = null;
        }
        TabItem item = itemMap.get(cmd);
        if (item != null) {
            item.setSelected(true);
            selectedItem = item;
            selectedItemView = item.getView();
        }
    }


    /**
     * Plain margin params, so the cast in onMeasure holds for children given these params.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if (selectedItemView == v) {
                return;
            }
            // Disables the view for 500 ms, re-enabled by a posted runnable, to absorb rapid
            // repeat taps.
            v.setClickable(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setClickable(true);
                }
            }, 500);

            // The command comes from the view's unkeyed tag, which must hold the TabItem; the
            // position comes from the keyed tag set in setItems.
            String cmd = ((TabItem) v.getTag()).getCmd();
            if (itemClickListener != null) {
                itemClickListener.onClick(cmd, v, (Integer) v.getTag(R.id.bottom_position));
            }

        }
    }

    public interface OnItemClickListener {
        void onClick(String cmd, View v, int position);
    }
}
