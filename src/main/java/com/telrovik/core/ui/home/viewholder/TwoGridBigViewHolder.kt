/*
 * Fills a home-page row with a two-column grid of large feature cards from a FeatureGroupData.
 * bindItem picks one of two styles for each item. The first is a full card with background, title,
 * description and icon. The second is a background image alone, with the other views hidden. Both
 * styles alternate the background drawable and text color by the card's adapter position, and
 * every card's click goes to handleClick with the group's useResFlag.
 */
package com.telrovik.core.ui.home.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.data.FeatureGroupData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.imageloader.ImageLoader2
import com.telrovik.R
import com.telrovik.core.bean.FeaturesInfoEntity
import com.telrovik.os.AppRuntime

class TwoGridBigViewHolder(itemView: View) : IViewHolder(itemView) {

    /**
     * Even positions get ic_feature_big_bg_1 and odd ones ic_feature_big_bg_2. In the two-column
     * grid this puts bg_1 in the left column and bg_2 in the right; for example, position 3 is the
     * right card of the second row.
     */
    @DrawableRes
    private fun getBackgroundRes(pos: Int): Int {
        return if (pos % 2 == 0) R.drawable.ic_feature_big_bg_1 else R.drawable.ic_feature_big_bg_2
    }

    /**
     * Uses the same parity test as getBackgroundRes, so the text color always matches the
     * background chosen for that position.
     */
    @ColorInt
    private fun getTextColor(pos: Int): Int {
        return if (pos % 2 == 0) Color.parseColor("#3B6DF6") else Color.parseColor("#EB5E54")
    }

    /**
     * Sets each child view back to VISIBLE, because a recycled item_feature_big view may have been
     * hidden by bindImageOnlyStyle for an earlier item.
     */
    private fun bindBigStyle(pos: Int, holder: BaseViewHolder, item: FeaturesInfoEntity, userResFlag: Boolean) {
        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        // With the flag set, bgImageResId is used as is. Otherwise a non-null bgImage is loaded
        // with the position's alternating background as both drawables, and a null bgImage shows
        // that background directly.
        if (userResFlag) {
            ivBg.setImageResource(item.bgImageResId)
        } else {
            val backgroundRes = getBackgroundRes(pos)
            if (item.bgImage != null) {
                ImageLoader2.loadStringWithPlaceholder(AppRuntime.context, ivBg, item.bgImage, backgroundRes, backgroundRes, false)
            } else {
                ivBg.setImageResource(backgroundRes)
            }
        }

        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle?.let {
            it.visibility = View.VISIBLE
            tvTitle.text = item.title ?: ""
            tvTitle.setTextColor(getTextColor(pos))
        }

        val tvDesc = holder.getView<TextView>(R.id.tv_desc)
        tvDesc?.let {
            it.visibility = View.VISIBLE
            it.text = item.desc ?: ""
            it.setTextColor(getTextColor(pos))
            it.alpha = 0.8f
        }

        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        ivIcon?.let {
            it.visibility = View.VISIBLE
            if (userResFlag) {
                it.setImageResource(item.resId)
            } else {
                val icon = item.icon
                // Unlike bgImage, an empty icon string is treated like null and gets
                // home_tools_default, while an icon that is loaded uses shape_feature_big_default
                // for both drawables.
                if (icon.isNullOrEmpty()){
                    it.setImageResource(R.drawable.home_tools_default)
                }else{
                    ImageLoader2.loadStringWithPlaceholder(
                        AppRuntime.context,
                        it,
                        icon,
                        R.drawable.shape_feature_big_default,
                        R.drawable.shape_feature_big_default,
                        false
                    )
                }
            }
        }
    }

    private fun bindImageOnlyStyle(pos: Int, holder: BaseViewHolder, item: FeaturesInfoEntity, userResFlag: Boolean) {
        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        if (userResFlag) {
            ivBg.setImageResource(item.bgImageResId)
        } else {
            val backgroundRes = getBackgroundRes(pos)
            if (item.bgImage != null) {
                ImageLoader2.loadStringWithPlaceholder(AppRuntime.context, ivBg, item.bgImage, backgroundRes, backgroundRes, false)
            } else {
                ivBg.setImageResource(backgroundRes)
            }
        }

        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle.visibility = View.GONE

        val tvDesc = holder.getView<TextView>(R.id.tv_desc)
        tvDesc.visibility = View.GONE

        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        ivIcon.visibility = View.GONE
    }

    private fun bindItem(pos: Int, holder: BaseViewHolder, item: FeaturesInfoEntity, useResFlag: Boolean) {
        val vgItemRoot = holder.getView<View>(R.id.vg_item_root)

        // Only a background image and no icon: show the image alone
        if (TextUtils.isEmpty(item.icon) && !TextUtils.isEmpty(item.bgImage)) {
            // TextUtils.isEmpty treats null and empty the same way. A null icon with a set bgImage
            // picks this style, while an empty icon with a null bgImage falls to bindBigStyle. The
            // test reads the string fields even when useResFlag is set.
            bindImageOnlyStyle(pos, holder, item, useResFlag)
        } else {
            bindBigStyle(pos, holder,item, useResFlag)
        }

        vgItemRoot.setOnClickListener {
            handleClick(item, useResFlag)
        }
    }

    override fun bind(data: Any?) {
        if (data !is FeatureGroupData) return

        val rvItems = itemView.findViewById<RecyclerView>(R.id.rv_items)
        rvItems.layoutManager = GridLayoutManager(activity, 2)

        rvItems.adapter = object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(
            R.layout.item_feature_big, data.list
        ) {
            override fun convert(helper: BaseViewHolder, item: FeaturesInfoEntity?) {
                if (item == null) return
                // layoutPosition serves as the item's index here, since no header views are added
                // to this adapter.
                bindItem(helper.layoutPosition, helper, item, data.useResFlag)
            }
        }
    }
}
