/*
 * Fills a home-page row with a four-column grid of feature tiles from a FeatureGroupData. Each
 * time bind runs, it builds a new GridLayoutManager and BaseQuickAdapter over the group's list.
 * The adapter's convert fills each tile's title and icon and sends the tile's click to
 * handleClick. The group's useResFlag decides, for every tile, whether the icon comes from a
 * drawable id or from an icon string passed to ImageLoader2.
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

class FourGridViewHolder(itemView: View) : IViewHolder(itemView) {

    override fun bind(data: Any?) {
        if (data !is FeatureGroupData) return

        // A null or empty list returns before any adapter is set, so the grid keeps whatever it
        // showed before.
        if (data.list.isNullOrEmpty()) return
        val rvItems = itemView.findViewById<RecyclerView>(R.id.rv_items)
        rvItems.layoutManager = GridLayoutManager(activity, 4)
        rvItems.adapter = object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(
            R.layout.item_feature_top_icon_bottom_text_2, data.list
        ) {
            override fun convert(helper: BaseViewHolder, item: FeaturesInfoEntity?) {
                if (item == null) return
                helper.setText(R.id.tv_title, item.title ?: "")

                val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
                // With useResFlag set, resId is used and icon is ignored. Otherwise a non-null
                // icon string, even an empty one, goes to the loader with home_tools_default as
                // both drawable arguments, and only a null icon shows that default directly.
                if (data.useResFlag) {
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

                val vgItemRoot = helper.getView<View>(R.id.vg_item_root)
                vgItemRoot.setOnClickListener {
                    handleClick(item, data.useResFlag)
                }
            }
        }
    }
}
