/*
 * Fills a home-page row with a two-column grid of feature tiles, each with a title, description
 * and icon, from a FeatureGroupData. bind returns early on a null or empty list. Otherwise it
 * installs a new GridLayoutManager and BaseQuickAdapter over the list, and convert passes each
 * non-null item to bindItem. bindItem fills the texts, picks the icon source by useResFlag and
 * sends the tile's click to handleClick.
 */
package com.telrovik.core.ui.home.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.data.FeatureGroupData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.imageloader.ImageLoader2
import com.telrovik.R
import com.telrovik.core.bean.FeaturesInfoEntity
import com.telrovik.os.AppRuntime

class TwoGridViewHolder(itemView: View) : IViewHolder(itemView) {

    private fun bindItem(holder: BaseViewHolder, item: FeaturesInfoEntity, useResFlag: Boolean) {
        holder.setText(R.id.tv_title, item.title ?: "")
        holder.setText(R.id.tv_desc, item.desc ?: "")

        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        // A set flag uses resId. Otherwise a non-null icon, an empty one included, is loaded with
        // home_tools_default for both drawables, and a null icon shows that default directly.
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
        val rvItems = itemView.findViewById<RecyclerView>(R.id.rv_items)
        rvItems.layoutManager = GridLayoutManager(activity, 2)

        rvItems.adapter = object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(
            R.layout.item_feature_two_grid, data.list
        ) {
            override fun convert(helper: BaseViewHolder, item: FeaturesInfoEntity?) {
                if (item == null) return
                bindItem(helper, item, data.useResFlag)
            }
        }
    }
}
