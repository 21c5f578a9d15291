/*
 * Draws a divider drawable between RecyclerView items, on top of the item content. getItemOffsets
 * reserves the divider's intrinsic height below each item in VERTICAL mode, or its intrinsic width
 * to the right in HORIZONTAL mode, and onDrawOver paints into that space. The VERTICAL path can
 * also draw one divider at the top of the canvas with the first child and can skip the one after
 * the last child. With no divider set, nothing is reserved or drawn.
 */
package app.framework.ui.base.list;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分割item的decoration，封装了定制分割线、分割线横纵向、是否需要第一格的分割线和最后一个分割线等设计
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;

  public Drawable divider;

  public int orientation;

  /**
   * Scratch rectangle reused and refilled for each child in the draw loops, so drawing a frame
   * allocates no Rect per child.
   */
  public final Rect bounds = new Rect();

  public boolean drawFirstItem;

  public boolean drawLastItem = true;

  public static final String TITLE_ITEM_TAG = "TitleItem";


  public DividerItemDecoration(int orientation) {
    setOrientation(orientation);
  }

  public void setOrientation(int orientation) {
    // Any value other than 0 or 1 throws, so orientation always holds one of the two constants.
    if (orientation != HORIZONTAL && orientation != VERTICAL) {
      throw new IllegalArgumentException(
          "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
    }
    this.orientation = orientation;
  }

  public void setDivider(@NonNull Drawable divider) {
    this.divider = divider;
  }

  public void setDrawLastItem(boolean drawLastItem) {
    this.drawLastItem = drawLastItem;
  }

  public void setDrawFirstItem(boolean drawFirstItem) {
    this.drawFirstItem = drawFirstItem;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    if (divider == null) {
      outRect.set(0, 0, 0, 0);
      return;
    }
    if (orientation == VERTICAL) {
      // Only the bottom edge in VERTICAL mode or the right edge in HORIZONTAL mode is padded; a
      // 2px-high divider gives offsets (0,0,0,2).
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (parent.getLayoutManager() == null || divider == null) {
      return;
    }
    if (orientation == VERTICAL) {
      drawHorizontalDividers(c, parent);
    } else {

      drawVerticalDividers(c, parent);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
    canvas.save();
    final int top;
    final int bottom;
    // With clipToPadding on, dividers span only the area inside the paddings and the canvas is
    // clipped to it; otherwise they run the full height.
    if (parent.getClipToPadding()) {
      top = parent.getPaddingTop();
      bottom = parent.getHeight() - parent.getPaddingBottom();
      canvas.clipRect(parent.getPaddingLeft(), top,
          parent.getWidth() - parent.getPaddingRight(), bottom);
    } else {
      top = 0;
      bottom = parent.getHeight();
    }
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
      // Aligns the divider with the child's decorated right edge plus any translationX, so it
      // follows animated children; a right edge of 200 with a 4px divider gives left 196.
      final int right = bounds.right + Math.round(child.getTranslationX());
      final int left = right - divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
    canvas.restore();
  }

  private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
    final int left;
    final int right;
    canvas.save();
    if (parent.getClipToPadding()) {
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();
      canvas.clipRect(left, parent.getPaddingTop(),
          right, parent.getHeight() - parent.getPaddingBottom());
    } else {
      left = 0;
      right = parent.getWidth();
    }
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      // Decorated bounds include the offset reserved in getItemOffsets, so the divider fills the
      // gap below the child.
      parent.getDecoratedBoundsWithMargins(child, bounds);
      if (i == 0 && drawFirstItem) {
        // draw the top drawable
        final int firstTop = 0;
        divider.setBounds(left, firstTop, right, firstTop + divider.getIntrinsicHeight());
        divider.draw(canvas);
      }
      // Skips only the divider after the last attached child, which while scrolling need not be
      // the adapter's last item.
      if (i == childCount - 1 && !drawLastItem) {
        // don't draw the last item
        continue;
      }
      // For a child bottom of 300, translationY 0 and a 2px divider, the divider spans 298 to 300.
      final int bottom = bounds.bottom + Math.round(child.getTranslationY());
      final int top = bottom - divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
    canvas.restore();
  }

}
