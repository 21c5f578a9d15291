/*
 * Fills a home-page row with a category heading and a four-column grid of feature tiles from a
 * FeatureGroupData. bind sets the heading from the first item's category. It then installs a new
 * GridLayoutManager and BaseQuickAdapter, whose convert hands each non-null item to bindItem.
 * bindItem fills the title, chooses the icon source by useResFlag and sends the tile's click to
 * handleClick.
 */
package com.telrovik.core.ui.home.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.data.FeatureGroupData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.imageloader.ImageLoader2
import com.telrovik.R
import com.telrovik.core.bean.FeaturesInfoEntity
import com.telrovik.os.AppRuntime

class FourGridWithTitleViewHolder(itemView: View) : IViewHolder(itemView) {

    /**
     * The adapter's convert calls this once for each tile shown. It sets a new click listener
     * every time, which replaces the listener a recycled tile view held for an earlier item.
     */
    private fun bindItem(holder: BaseViewHolder, item: FeaturesInfoEntity, useResFlag: Boolean) {
        holder.setText(R.id.tv_title, item.title ?: "")

        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        if (useResFlag) {
            ivIcon.setImageResource(item.resId)
        } else {
            if (item.icon != null) {
                ImageLoader2.loadStringWithPlaceholder(
                    AppRuntime.context,
                    ivIcon,
                    item.icon,
                    R.drawable.home_tools_default,
                    R.drawable.home_tools_default,
                    false
                )
            } else {
                ivIcon.setImageResource(R.drawable.home_tools_default)
            }
        }

        val vgItemRoot = holder.getView<View>(R.id.vg_item_root)
        vgItemRoot.setOnClickListener {
            handleClick(item, useResFlag)
        }
    }

    override fun bind(data: Any?) {
        if (data !is FeatureGroupData) return

        if (data.list.isNullOrEmpty()) return
        // Only the first item's category is read, so the heading expects all items in the group to
        // share one category; a null category gives an empty heading.
        itemView.findViewById<TextView>(R.id.tv_category).text = data.list[0].category ?: ""
        val rvItems = itemView.findViewById<RecyclerView>(R.id.rv_items)
        rvItems.layoutManager = GridLayoutManager(activity, 4)

        rvItems.adapter = object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(
            R.layout.item_feature_top_icon_bottom_text, data.list
        ) {
            override fun convert(helper: BaseViewHolder, item: FeaturesInfoEntity?) {
                if (item == null) return
                bindItem(helper, item, data.useResFlag)
            }
        }
    }
}
