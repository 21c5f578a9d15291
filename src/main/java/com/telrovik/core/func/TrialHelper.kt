/*
 * Keeps the free-trial state in the "main" store of MmkvStore and shows the trial offer dialog.
 * setTrialSettings stores the switch and the duration in seconds. showTrialDialog records the
 * start time the first time it runs, and the expiry check compares the time elapsed since that
 * start with the duration. isTrialAvailable combines the switch, the account's isVipWithExpire
 * result and that expiry check.
 */
package com.telrovik.core.func

import android.app.Activity
import app.service.ServiceProvider
import com.lib.base.util.MmkvStore
import com.lib.base.util.TimeUtils
import com.lib.service.data.WlbEvent
import com.telrovik.core.ui.dialog.TwoButtonDialog

class TrialHelper {
    companion object {
        fun isTrialAvailable(): Boolean {
            val trialSwitch = MmkvStore.getBoolIn("main", "key_trial_switch", false)
            // Before any dialog has recorded a start, elapsed time is 0, so the trial counts as
            // unexpired whenever a positive duration is stored.
            return trialSwitch && !ServiceProvider.getAccountService().isVipWithExpire() && !isTrialExpired()
        }

        // The server's trial switch (HomeInfoEntity.trialMode) is off.
        fun isTrialDisabled(): Boolean = !MmkvStore.getBoolIn("main", "key_trial_switch", false)

        fun clearTrialStart() {
            // Removing the start time lets the next showTrialDialog begin a fresh countdown.
            MmkvStore.removeIn("main", "key_trial_start_time")
        }

        fun getTrialStartTime(): Long {
            return MmkvStore.getLongIn("main", "key_trial_start_time", 0)
        }

        fun setTrialSettings(enable: Boolean, trialTime: Long) {
            MmkvStore.putBoolIn("main", "key_trial_switch", enable)
            // trialTime is in seconds, and getTrialDurationMillis multiplies it by 1000.
            MmkvStore.putLong("main", "key_trial_time", trialTime)
        }

        private fun markTrialStart() {
            // Only the first call writes the start, so later dialogs show the time left from that
            // same start.
            val hasStarted = MmkvStore.containsKeyIn("main", "key_trial_start_time")
            if (!hasStarted) {
                val curTime = System.currentTimeMillis()
                MmkvStore.putLong("main", "key_trial_start_time", curTime)
            }
        }

        private fun getTrialDurationMillis(): Long {
            if (!MmkvStore.containsKeyIn("main", "key_trial_time")) {
                return 0
            } else {
                val trialTimeSeconds = MmkvStore.getLongIn("main", "key_trial_time", 0)
                return trialTimeSeconds * 1000
            }
        }

        private fun getElapsedTrialMillis(): Long {
            if (!MmkvStore.containsKeyIn("main", "key_trial_start_time")) {
                return 0
            }
            val startTime = getTrialStartTime()
            // A zero or negative stored start counts as no elapsed time, rather than a span
            // measured from the epoch.
            if (startTime <= 0) {
                return 0
            }
            return System.currentTimeMillis() - startTime
        }

        private fun isTrialExpired(): Boolean {
            val trialDuration = getTrialDurationMillis()
            // A missing or non-positive duration makes the trial expired, so isTrialAvailable is
            // false.
            if (trialDuration <= 0) {
                return true
            }

            val elapsed = getElapsedTrialMillis()
            // For example, a stored time of 3600 gives 3,600,000 ms. At 3,000,000 ms after the
            // start the trial is still running, and past 3,600,000 it has expired.
            return elapsed > trialDuration
        }

        fun showTrialDialog(
            activity: Activity?,
            negativeListener: TwoButtonDialog.NegativeClickListener?,
            positiveListener: TwoButtonDialog.PositiveClickListener?
        ) {
            if (activity == null) {
                return
            }
            // The start is marked before the durations are read, so on first display elapsed is
            // near 0 and the remaining time equals the full duration.
            markTrialStart()

            val trialDurationMs = getTrialDurationMillis()
            val trialDurationText = TimeUtils.formatDuration(trialDurationMs)

            val elapsedMs = getElapsedTrialMillis()
            val remainingMs = trialDurationMs - elapsedMs
            val remainingText = TimeUtils.formatDuration(remainingMs)

            // The content text shows the total trial length and the time remaining. The negative
            // button offers membership and the positive one starts the free trial, and each
            // forwards to the caller's listener before sending its own click event.
            TwoButtonDialog.create(activity)
                .setTitleText("试用福利")
                .setContentText(
                    "您有${trialDurationText}的免费试用机会\n也可开通终身会员使用\n试用时间剩余${remainingText}"
                )
                .setCenter(true)
                .setNegativeText("开通会员")
                .setNegativeListener { dialog ->
                    onNegativeClicked(negativeListener, dialog)
                }
                .setPositiveText("免费试用")
                .setPositiveListener { dialog ->
                    onPositiveClicked(positiveListener, dialog)
                }
                .show()
            ServiceProvider.getStatisticsService()
                .sendEvent(WlbEvent("show", "window", "try"))
        }

        private fun onNegativeClicked(
            listener: TwoButtonDialog.NegativeClickListener?,
            dialog: TwoButtonDialog
        ) {
            listener?.onButtonClicked(dialog)
            ServiceProvider.getStatisticsService()
                .sendEvent(WlbEvent("click", "vip", "try"))
        }

        private fun onPositiveClicked(
            listener: TwoButtonDialog.PositiveClickListener?,
            dialog: TwoButtonDialog
        ) {
            listener?.onButtonClicked(dialog)
            ServiceProvider.getStatisticsService()
                .sendEvent(WlbEvent("click", "yes", "try"))
        }
    }
}
