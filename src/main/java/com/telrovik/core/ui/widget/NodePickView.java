/*
 * Draws a horizontal row of rounded node markers joined by line segments, with a label under each
 * node. The selected label gets a pill-shaped highlight, and an optional icon is drawn over the
 * selected node. Setting labels or the selection re-measures text bounds and runs fitTextSize,
 * which shrinks the text 1 dp at a time until the summed label widths fit the measured width.
 * onDraw rebuilds node centres, line endpoints and hit rectangles on every pass.
 * dispatchTouchEvent matches an ACTION_UP against those hit rectangles to select a node and notify
 * the listener, so touches resolve only after at least one draw.
 */
package com.telrovik.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lib.base.util.ScreenUtils;
import com.lib.base.util.BitmapUtils;
import com.telrovik.R;
import com.telrovik.os.AppRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆点挑选效果
 */

public class NodePickView extends View {
    /**
     * Defaults come from the application context and can be overridden by style attributes in
     * initAttributes.
     */
    private int nodeBgColor = ContextCompat.getColor(AppRuntime.getContext(), R.color.color_eeeeee);
    private int selectedTextColor = ContextCompat.getColor(AppRuntime.getContext(), R.color.color_999999);
    private int textColor = ContextCompat.getColor(AppRuntime.getContext(), R.color.color_999999);
    private int lineColor = ContextCompat.getColor(AppRuntime.getContext(), R.color.color_999999);
    private int itemCount = 0;
    private float nodeWidth = ScreenUtils.dp2px(5);
    private float nodeHeight = ScreenUtils.dp2px(14);
    private float cornerRadius = ScreenUtils.dpFloat2px(5.0F);
    private float lineWidth = ScreenUtils.dpFloat2px(5.0F);
    private float textSize = ScreenUtils.dpFloat2px(11.0F);
    private float verticalGap = ScreenUtils.dpFloat2px(5.0F);
    /**
     * The highlight padding and radius are fixed and cannot be styled.
     */
    private final float highlightPaddingH = ScreenUtils.dpFloat2px(13.0F);
    private final float highlightPaddingV = ScreenUtils.dpFloat2px(2.0F);
    private final float highlightRadius = ScreenUtils.dpFloat2px(10.0F);
    /**
     * Both are recomputed by fitTextSize; contentWidth is the sum of the label text widths.
     */
    private float contentHeight = 0;
    private float contentWidth = 0;
    private List<String> itemTexts = new ArrayList<>();
    /**
     * -1 means no node is selected.
     */
    private int selectedIndex = -1;
    private List<Rect> textBounds = new ArrayList<>();
    private TextPaint textPaint;
    private Paint selectedBgPaint;
    private RectF highlightRect = new RectF();
    private Rect tempRect = new Rect();
    private Paint linePaint;
    private Paint nodeBgPaint;
    /**
     * Filled in onDraw; holds line endpoints in start/end pairs.
     */
    private List<Float> lineXs = new ArrayList<>();
    private float horizontalMargin = ScreenUtils.dpFloat2px(20.0F);
    private float nodeSpacing = 0;
    /**
     * Index-aligned with itemTexts; rebuilt in onDraw and searched by findNodeIndex.
     */
    private List<Rect> hitRects = new ArrayList<>();
    private OnNodeClickListener nodeClickListener = null;
    /**
     * Centre of each node marker, filled in onDraw and drawn after the line so markers cover it.
     */
    private List<Pair<Float, Float>> nodeCenters = new ArrayList<>();
    private Bitmap icon = null;
    private float iconWidth = ScreenUtils.dp2px(25);
    private float iconHeight = ScreenUtils.dp2px(25);

    public NodePickView(@NonNull Context context) {
        this(context, null);

    }

    public NodePickView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NodePickView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(context, attrs);
    }

    public NodePickView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initAttributes(context, attrs);
    }

    /**
     * Recursive; e.g. a 300 px width with labels summing to 320 px lowers the text size by 1 dp,
     * re-measures and checks again until the sum is at most 300. The size is never raised again,
     * so each later fit starts from the already shrunk size.
     */
    private void fitTextSize() {
        boolean textBoundsEmpty = textBounds == null || textBounds.isEmpty();
        if (textBoundsEmpty) {
            textPaint.getTextBounds("中", 0, 1, tempRect);
        }
        // Height is the taller of node and icon, plus the gap, plus the label's ascent band.
        contentHeight = Math.max(nodeHeight, iconHeight) + verticalGap + getFontHeight(textPaint);
        contentWidth = 0;
        if (!textBoundsEmpty) {
            for (Rect textBound : textBounds) {
                contentWidth += textBound.width();
            }
        }
        // Before the first measure pass the width is 0, so only the content sizes are updated.
        if (getMeasuredWidth() == 0 || textBounds == null || textBounds.isEmpty()) {
            return;
        }

        if (getMeasuredWidth() < contentWidth) {
            textPaint.setTextSize(textPaint.getTextSize() - ScreenUtils.dpFloat2px(1.0F));
            measureTextBounds();
            fitTextSize();
            return;
        } else {
            // Overrides the height chosen in onMeasure, even an exact one, with the content
            // height.
            setMeasuredDimension(getMeasuredWidth(), (int) contentHeight);
        }
    }

    /**
     * 对TextPaint来说，是计算文字的baseline到top的距离
     */
    private float getFontHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // With top -30, bottom 8 and descent 7 this gives 31: the ascent-to-top span plus any
        // space below the descent.
        return fm.bottom - fm.top - fm.descent;
    }

    /**
     * 寻找点击有效空间
     */
    private int findNodeIndex(float x, float y) {
        for (int i=0;i<hitRects.size();i++) {
            Rect rect = hitRects.get(i);
            // Strict comparisons exclude points lying exactly on an edge; where rectangles
            // overlap, the lower index wins.
            if (x>rect.left&&x<rect.right && y > rect.top&&y<rect.bottom) {
                return i;
            }
        }
        return -1;
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }
        // If reading styled attributes throws, the trace is printed and the field defaults are
        // kept.
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NodePickView);
            nodeBgColor = a.getColor(8, nodeBgColor);
            selectedTextColor = a.getColor(2, selectedTextColor);
            textColor = a.getColor(9, textColor);
            verticalGap = a.getDimension(3, verticalGap);
            lineWidth = a.getDimension(1, lineWidth);
            lineColor = a.getColor(0, lineColor);
            textSize = a.getDimension(4, textSize);
            Drawable iconDraw = a.getDrawable(5);
            iconWidth = a.getDimension(7, iconWidth);
            iconHeight = a.getDimension(6, iconHeight);
            // The drawable is rasterised once at the configured icon size and reused on every
            // draw.
            icon = BitmapUtils.drawableToBitmap(iconDraw, (int) iconWidth, (int) iconHeight);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Paints must exist before updateNodes, because text measuring and fitting use textPaint.
        this.initPaints();

        // 设置默认数据
        this.updateNodes(this.itemTexts, this.selectedIndex);
        setClickable(true);
    }

    private void measureTextBounds() {
        textBounds.clear();
        if (itemTexts != null && itemTexts.size() > 0) {
            for (String t : itemTexts) {
                if (t == null) {
                    t = "";
                }
                // A new Rect per label is needed; reusing one object would make every list entry
                // alias the last label's bounds.
                tempRect = new Rect();
                textPaint.getTextBounds(t, 0, t.length(), tempRect);
                textBounds.add(tempRect);
            }
        }

    }

    private void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        // Used only as a fill for the selected label's rounded background.
        selectedBgPaint = new TextPaint();
        this.selectedBgPaint.setAntiAlias(true);
        this.selectedBgPaint.setColor(Color.parseColor("#EBEBFF"));

        linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(lineColor);
        this.linePaint.setStyle(Paint.Style.FILL);
        // The stroke width sets the thickness of the connecting lines drawn by drawLine.
        this.linePaint.setStrokeWidth(lineWidth);

        nodeBgPaint = new Paint();
        this.nodeBgPaint.setAntiAlias(true);
        this.nodeBgPaint.setColor(nodeBgColor);
        this.nodeBgPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 测量控件大小
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Re-measures with the current text size so widths match before sizing; the fit at the end
        // may then shrink the text and replace the height.
        measureTextBounds();

        // A wrap-content width uses contentWidth from the last fit, which setting the nodes runs.
        int width = MeasureSpec.EXACTLY == widthMode ? MeasureSpec.getSize(widthMeasureSpec) : (int) contentWidth;
        int height = MeasureSpec.EXACTLY == heightMode ? MeasureSpec.getSize(heightMeasureSpec) : (int) contentHeight;
        setMeasuredDimension(width, height);

        fitTextSize();
    }

    /**
     * 设置节点点击事件
     *
     * @param onNodeClickListener 节点点击监听
     */
    public void setNodeClickListener(OnNodeClickListener onNodeClickListener) {
        this.nodeClickListener = onNodeClickListener;
    }

    /**
     * 设置数据
     *
     * @param titles 数据列表
     */
    public void setNodeData(List<String> titles) {
        updateNodes(titles, -1);
    }

    /**
     * 设置当前选中
     *
     * @param selectedIndex 选中索引
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Selection does not change any label width, but it re-runs the fit with the current
        // measured width.
        measureTextBounds();
        fitTextSize();
        invalidate();
    }

    /**
     * 更新页面
     *
     * @param titles        数据列表
     * @param selectedIndex 选中节点的索引
     */
    public void updateNodes(List<String> titles, int selectedIndex) {
        this.itemTexts = titles;
        this.selectedIndex = selectedIndex;
        this.measureTextBounds();
        this.fitTextSize();
        this.invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnabled() && event != null) {
            // Only the UP position is tested; down and move events go straight to the default
            // handling.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int i = findNodeIndex(event.getX(), event.getY());
                if (i>=0) {
                    setSelectedIndex(i);
                    if (nodeClickListener!=null) {
                        nodeClickListener.onNodeClicked(i);
                    }
                    // Consuming the event here skips the default click handling for a tap on a
                    // node.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 返回当前选中索引
     *
     * @return 当前选中索引
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * 绘制
     *
     * @param canvas 画布对象
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (itemTexts.isEmpty() || textBounds.isEmpty()) {
            return;
        }
        this.nodeCenters.clear();
        this.lineXs.clear();
        this.hitRects.clear();
        // itemCount is taken from the list on each draw, so a new list takes effect at the next
        // draw.
        this.itemCount = itemTexts.size();

        // Nodes are spread evenly between the side margins. With exactly one item the spacing is
        // 0.
        nodeSpacing = itemCount > 1 ? (getWidth() - horizontalMargin * 2 - nodeWidth) / (itemCount - 1) : 0;
        int left;
        int right;

        for (int i = 0; i < itemCount; i++) {
            float leftMid = i * nodeSpacing + horizontalMargin;
            float x = leftMid + nodeWidth / 2;
            // Shared vertical centre of the node and icon band.
            float y = Math.max(nodeHeight, iconHeight) / 2;
            // Label baseline, placed below the node band by the font height, the gap and the
            // highlight padding.
            float titleY = y + getFontHeight(textPaint) + verticalGap + highlightPaddingV;
            tempRect = new Rect();
            tempRect.top = 0;
            if (i == 0) {
                left = 0;
                // The first node's hit area reaches the left edge; the last node's reaches
                // getRight(). Inner nodes extend a quarter spacing each side, e.g. spacing 236
                // gives 59 px.
                right = (int) (x+nodeWidth + nodeSpacing/4);
                tempRect.left = left;
                tempRect.right = right;
                // The first node adds only its right edge and the last node adds only its left
                // edge, so every adjacent pair of nodes gets one start and one end.
                lineXs.add(x + nodeWidth / 2);

            } else if (i == itemCount - 1) {
                left = (int) (x-nodeSpacing/4);
                right = getRight();
                tempRect.left = left;
                tempRect.right = right;
                lineXs.add(x - nodeWidth / 2);
            } else {
                left = (int) (x-nodeSpacing/4);
                right = (int) (x + nodeWidth + nodeSpacing/4);
                tempRect.left = left;
                tempRect.right = right;
                lineXs.add(x - nodeWidth / 2);
                lineXs.add(x + nodeWidth / 2);
            }
            int width = textBounds.get(i).width();
            int height = textBounds.get(i).height();
            float titleX = x - width / 2.0F;

            if (selectedIndex == i) {
                // The pill adds highlightPaddingH on each side and spans the text height plus four
                // times highlightPaddingV.
                highlightRect.left = titleX - highlightPaddingH;
                highlightRect.right = highlightRect.left + width + highlightPaddingH * 2;
                highlightRect.top = (titleY - height - highlightPaddingV * 2);
                highlightRect.bottom = highlightRect.top + height + highlightPaddingV * 4;
                canvas.drawRoundRect(highlightRect, highlightRadius, highlightRadius, selectedBgPaint);

                // The colour is set on every iteration because the shared paint would otherwise
                // keep the selected colour for later labels.
                textPaint.setColor(selectedTextColor);
            } else {
                textPaint.setColor(textColor);
            }
            canvas.drawText(itemTexts.get(i), titleX, titleY, textPaint);
            nodeCenters.add(new Pair(x, y));
            // 点击区域
            tempRect.bottom = (int) (titleY + textBounds.get(i).bottom);
            hitRects.add(tempRect);
        }


        // 相邻两个节点之间的连线，lineXs 按起点、终点成对存放
        for (int i = 1; i < lineXs.size() && !lineXs.isEmpty(); i += 2) {
            float strokeLeft = lineXs.get(i - 1);
            float strokeRight = lineXs.get(i);
            // Each segment extends by nodeWidth at both ends so it runs under the markers drawn
            // afterwards.
            canvas.drawLine(strokeLeft-nodeWidth, Math.max(nodeHeight, iconHeight) / 2,
                    strokeRight + nodeWidth, Math.max(nodeHeight, iconHeight) / 2, this.linePaint);
        }
        Pair pair;
        for (int i = 0; i < this.nodeCenters.size(); i++) {
            pair = this.nodeCenters.get(i);
            float x = (float) pair.first;
            float y = (float) pair.second;
            canvas.drawRoundRect(x - nodeWidth / 2, y - nodeHeight / 2, x + nodeWidth / 2,
                    y + nodeHeight / 2, cornerRadius, cornerRadius, this.nodeBgPaint);
            // The icon is drawn on top of the selected node's marker and is centred on it.
            if (selectedIndex == i && icon != null) {
                canvas.drawBitmap(icon, x - iconWidth / 2, y - iconHeight / 2, null);
            }
        }
    }



    public interface OnNodeClickListener {
        /**
         * 节点点击
         *
         * @param position 当前点击节点索引
         */
        void onNodeClicked(int position);
    }
}
