/*
 * Adds dp-sized spacing around each RecyclerView item, converting dp to pixels once when
 * constructed. Every item gets the left, right and bottom gap, but only items not at adapter
 * position 0 get the top gap, so the first row sits flush with the top of the list.
 */
package com.lib.base.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lib.base.util.ScreenUtils

class SpacesItemDecoration(
    leftDp: Int = 0,
    topDp: Int = 0,
    rightDp: Int = 0,
    bottomDp: Int = 0
) : RecyclerView.ItemDecoration() {
    private val left = ScreenUtils.dp2px(leftDp)
    private val top = ScreenUtils.dp2px(topDp)
    private val right = ScreenUtils.dp2px(rightDp)
    private val bottom = ScreenUtils.dp2px(bottomDp)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.left = left
        outRect.right = right
        outRect.bottom = bottom

        // The first item gets no top margin
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = top
        }
    }

}
