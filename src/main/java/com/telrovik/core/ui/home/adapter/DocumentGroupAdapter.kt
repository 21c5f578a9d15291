/*
 * Binds document groups to tiles that show an icon, a name (with a fixed fallback label when null)
 * and an item count. A tap on the tile is forwarded to the GroupCallback if one is set. In select
 * mode, when the layout has a check indicator, the indicator is shown and toggled in place, and
 * the change is reported through notifySelectCallback. Without select mode the indicator is
 * hidden.
 */
package com.telrovik.core.ui.home.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.util.ClickUtils
import com.telrovik.R
import app.feature.data.DocumentGroup

class DocumentGroupAdapter : SelectableAdapter<DocumentGroup, BaseViewHolder>(R.layout.item_document_group) {
    private var groupCallback: GroupCallback? = null

    override fun convert(helper: BaseViewHolder, item: DocumentGroup?) {
        if (item == null) {
            return
        }
        // The root click is bound in both modes, so tapping a tile in select mode still reports
        // onItemClicked rather than toggling selection.
        helper.setOnClickListener(
            R.id.vg_root, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                if (groupCallback != null) {
                    groupCallback!!.onItemClicked(item)
                }
            }
        }
        )
        helper.setImageResource(R.id.iv_icon, item.iconResId)
        helper.setText(R.id.tv_name, item.name ?: "其他")
        helper.setText(R.id.tv_count, item.count.toString())
        // Nullable lookup: a layout without iv_select skips the selection UI entirely.
        val vIndicator = helper.getView<View?>(R.id.iv_select)
        if (vIndicator != null) {
            if (isSelectMode) {
                vIndicator.setVisibility(View.VISIBLE)
                helper.setImageResource(R.id.iv_select, getCheckIcon(item.isSelected))
                helper.setOnClickListener(
                    R.id.iv_select, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (ClickUtils.isFastClick()) {
                            return
                        }
                        // Flips the flag and redraws only this icon; the rest of the list is not
                        // rebound.
                        item.isSelected = !item.isSelected
                        helper.setImageResource(R.id.iv_select, getCheckIcon(item.isSelected))
                        notifySelectCallback()
                    }
                }
                )
            } else {
                // Hiding the indicator explicitly resets recycled tiles that were bound in select
                // mode.
                vIndicator.setVisibility(View.GONE)
            }
        }
    }

    fun setData(list: List<DocumentGroup>) {
        this.setNewData(list)
    }

    fun setGroupCallback(groupCallback: GroupCallback?) {
        this.groupCallback = groupCallback
    }

    interface GroupCallback {
        fun onItemClicked(group: DocumentGroup)
    }
}
