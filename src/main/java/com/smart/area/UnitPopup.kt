/*
 * Builds a popup holding a unit list with a rounded shadow background, ready to drop down under an
 * anchor view. All setup happens at construction, and showAt only places it on screen. A tap on a
 * row first calls the caller's listener and then dismisses the popup, which in turn fires the
 * dismiss listener. The caller therefore sees the selection before the dismiss callback.
 */
package com.smart.area

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.base.ui.ShadowDrawable
import com.lib.base.util.ScreenUtils

class UnitPopup(
    mContext: Context,
    mUnitList: List<String>,
    mUnitDescList: List<String>,
    mListener: UnitAdapter.UnitItemClickListener?,
    mDismissListener: PopupWindow.OnDismissListener?
) {
    /**
     * Assigned once in init; the row-click callback below dismisses it.
     */
    private var popupWindow: PopupWindow

    init {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_area_unit_popup, null, false)
        val rvList = contentView.findViewById<RecyclerView>(R.id.rv_unit_list)
        rvList.layoutManager = LinearLayoutManager(mContext)
        val adapter = UnitAdapter(mContext, mUnitList, mUnitDescList)
        rvList.adapter = adapter
        val shadowDrawable = ShadowDrawable.ShadowBuilder()
            .setRadius(ScreenUtils.dp2px(8f))
            .setShadowColor(Color.parseColor("#26000000"))
            .setColor(Color.parseColor("#FFFFFF"))
            .setShadowRadius(ScreenUtils.dp2px(8f))
            .setShadowDx(ScreenUtils.dp2px(5f))
            .setShadowDy(ScreenUtils.dp2px(3f))
            .build()
        // The content view draws in a software layer and uses the shadow drawable as its
        // background.
        contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        ViewCompat.setBackground(contentView, shadowDrawable)

        // Width is fixed at 116 dp and height wraps the list.
        popupWindow = PopupWindow(
            contentView,
            ScreenUtils.dp2px(116f),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        //设置可以获取焦点
        popupWindow.isFocusable = true
        //设置点击外部可以取消popup
        popupWindow.isOutsideTouchable = true
        //设置背景
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        //不裁剪弹窗，允许超出屏幕范围
        popupWindow.isClippingEnabled = false
        // 监听弹窗的关闭
        popupWindow.setOnDismissListener(mDismissListener)

        // The caller's listener runs first, then dismiss, which triggers mDismissListener.
        adapter.setItemClickListener(object : UnitAdapter.UnitItemClickListener {
            override fun onClicked(unit: String, unitDesc: String, index: Int) {
                mListener?.onClicked(unit, unitDesc, index)
                popupWindow.dismiss()
            }
        })
    }

    fun showAt(anchor: View) {
        // 在控件下方显示
        popupWindow.showAsDropDown(anchor, -ScreenUtils.dp2px(3f), ScreenUtils.dp2px(12f))
    }
}
