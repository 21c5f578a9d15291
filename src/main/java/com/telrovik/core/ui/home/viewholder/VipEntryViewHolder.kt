/*
 * Binds the banner VIP entry row. A click opens the banner entry for tabType and sends a click
 * statistics event, and reportExposure sends the matching show event.
 */
package com.telrovik.core.ui.home.viewholder

import android.view.View
import app.feature.data.VipEntryInfo
import app.service.ServiceProvider
import com.lib.base.util.ClickUtils
import com.lib.service.data.WlbEvent
import com.telrovik.core.utils.ActivityNavigator

/**
 * @Description: BANNER VIP入口 ViewHolder
 */
class VipEntryViewHolder(mItemView: View) : IViewHolder(mItemView) {
    private val entryView = mItemView

    override fun bind(data: Any?) {
        if (data !is VipEntryInfo) return
        // The listener is attached only for a VipEntryInfo, and none of the data's fields are
        // read.
        entryView.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ActivityNavigator.openBannerEntry(pageType = tabType)
            ServiceProvider.getStatisticsService().sendEvent(
                WlbEvent("click", "banner", tabType)
            )
        }
    }

    /**
     * bind does not call this, so the show event is sent only when a caller invokes it.
     */
    fun reportExposure(){
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent("show", "banner", tabType)
        )
    }
}
