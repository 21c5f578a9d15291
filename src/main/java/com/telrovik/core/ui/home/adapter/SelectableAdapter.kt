/*
 * Base for BaseQuickAdapter lists whose items carry their own isSelected flag. Because the flag
 * lives on each item, the selected list and count are recomputed from data on every read.
 * isSelectMode and the bulk select methods redraw the whole list, and the bulk methods then fire
 * the registered SelectCallback.
 */
package com.telrovik.core.ui.home.adapter

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telrovik.R

/**
 * 支持多选功能的 Adapter 基类
 * @param T 数据类型，必须继承 SelectableItem
 * @param K 继承自 BaseViewHolder
 * @param layoutResId Item布局资源ID
 */
abstract class SelectableAdapter<T : SelectableItem, K : BaseViewHolder>(
    @LayoutRes layoutResId: Int
) : BaseQuickAdapter<T, K>(layoutResId) {

    /** 是否进入多选模式 */
    var isSelectMode = false
        set(enable) {
            field = enable
            // Redraws every row so each row is rebound under the new mode.
            notifyDataSetChanged()
        }

    /** 选择回调 */
    private var selectCallback: SelectCallback? = null

    /**
     * 设置选择回调
     */
    fun setSelectCallback(callback: SelectCallback?) {
        selectCallback = callback
    }

    /**
     * 获取选择框图标资源ID
     * @param isSelected 是否已选择
     */
    @DrawableRes
    protected fun getCheckIcon(isSelected: Boolean): Int {
        // Subclasses pass an item's isSelected to pick the checked or unchecked drawable.
        return if (isSelected) {
            R.drawable.ic_checked
        } else {
            R.drawable.ic_unchecked
        }
    }

    /**
     * 获取所有已选中的项
     */
    val selectedItems: List<T> get() {
        // A null data list yields an empty list. filter builds a new list, so later flag changes
        // do not show up in a result already taken.
        return data?.filter { it.isSelected } ?: emptyList()
    }

    /**
     * 获取选中的项数量
     */
    val selectedCount: Int get() {
        return data?.count { it.isSelected } ?: 0
    }

    /**
     * 检查是否有选中项
     */
    fun hasSelectedItems(): Boolean {
        // Comparing with true turns a null data list into false.
        return data?.any { it.isSelected } == true
    }

    /**
     * 通知选择状态改变
     */
    fun notifySelectCallback() {
        // Does nothing when no callback is set. Callers that change a single item's flag can call
        // this to report the change.
        selectCallback?.onSelectedStatusChanged()
    }

    /**
     * 全选
     */
    fun selectAll() {
        // Flags are set first, then rows are redrawn, then the callback fires, so a listener
        // reading selectedCount sees the new total.
        data?.forEach { it.isSelected = true }
        notifyDataSetChanged()
        notifySelectCallback()
    }

    /**
     * 取消全选
     */
    fun deselectAll() {
        data?.forEach { it.isSelected = false }
        notifyDataSetChanged()
        notifySelectCallback()
    }

    /**
     * 选择回调接口
     */
    interface SelectCallback {
        /**
         * 选择状态改变时触发
         */
        fun onSelectedStatusChanged()
    }
}
