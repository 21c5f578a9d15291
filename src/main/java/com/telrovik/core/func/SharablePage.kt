/*
 * Gives a page a share button. injectShareButton wires the click to doShare and reports a show
 * event, and each report tags the event with the page's statistics and tab types.
 */
package com.telrovik.core.func

import android.view.View
import app.service.ServiceProvider
import com.lib.base.util.ClickUtils
import com.lib.service.data.WlbEvent

interface SharablePage {
    fun getStatisticsType(): String?

    fun getTabType(): String?

    fun doShare()

    fun injectShareButton(shareBtn: View?) {
        if (shareBtn != null) {
            shareBtn.setOnClickListener {
                onShareButtonClicked()
            }
            reportShareShown()
        }
    }

    private fun onShareButtonClicked() {
        // Clicks flagged by ClickUtils.isFastClick are dropped, so neither the share nor its click
        // event happens.
        if (!ClickUtils.isFastClick()) {
            doShare()
            reportShareClick()
        }
    }

    private fun reportShareClick() {
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent("click", "share", "button", getStatisticsType(), getTabType())
        )
    }

    private fun reportShareShown() {
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent("show", "share", "button", getStatisticsType(), getTabType())
        )
    }
}
