/*
 * Drives order reporting on the main looper: requestReport fetches pending orders, and
 * reportOrders sends statistics events for each order and asks the server to mark each one
 * finished. Failed fetches and failed finish calls are retried by posting delayed messages back to
 * this handler, and two shared counters cap those retries. One successful finish call clears every
 * pending message and resets both counters.
 */
package com.telrovik.core.report

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.lib.http.RequestCallback
import com.lib.service.data.WlbEvent
import app.service.ServiceProvider

object ReportHandler : Handler(Looper.getMainLooper()) {

    private const val MSG_FETCH_REPORT = 10001
    private const val MSG_SEND_FINISH = 10002

    private const val DELAY_MS = 500L
    /**
     * Both counters stop at this cap. The check runs before the increment, so counts 0 through 10
     * pass, giving at most 11 attempts before 11 > 10 blocks any more.
     */
    private const val MAX_COUNT = 10

    private var fetchCount: Int = 0
    /**
     * sendCount is shared by every order's finish call rather than kept per order, and both
     * counters are reset only in clearHandlerState.
     */
    private var sendCount: Int = 0

    @Synchronized
    private fun sendFinishReport(orderNo: String?) {
        // The counter is incremented before the empty check, so a null or empty order number still
        // uses up an attempt.
        if (sendCount > MAX_COUNT) return

        sendCount++

        if (orderNo?.isEmpty() != false) return

        ReportRepository.submitFinishReport(orderNo, FinishReportCallback(orderNo))
    }

    /**
     * Each non-null order produces one tab event, plus a first event when isFirst is "1", plus a
     * limitedtime event carrying only the limited time when isLimitedTime is "1", then one finish
     * call. For example, an order with isFirst "1" and isLimitedTime "0" yields two events.
     */
    private fun reportOrders(data: NeedReportData?) {
        data?.orderList?.let {
            for (item in it) {
                if (item != null) {
                    ServiceProvider.getStatisticsService()?.sendEvent(
                        WlbEvent(
                            status = "success",
                            type = "tab",
                            actionId = "pay",
                            column1 = item.amount.toString(),
                            column2 = item.source,
                            column3 = item.tabType,
                            column4 = item.vipType,
                            column5 = item.orderNo
                        )
                    )

                    if (item.isFirst == "1") {
                        ServiceProvider.getStatisticsService()?.sendEvent(
                            WlbEvent(
                                status = "success",
                                type = "first",
                                actionId = "pay",
                                column1 = item.amount.toString(),
                                column2 = item.source,
                                column3 = item.tabType,
                                column4 = item.vipType,
                                column5 = item.orderNo
                            )
                        )
                    }

                    if (item.isLimitedTime == "1") {
                        ServiceProvider.getStatisticsService()?.sendEvent(
                            WlbEvent(
                                status = "success",
                                type = "limitedtime",
                                actionId = "pay",
                                column2 = item.limitedTimeS
                            )
                        )
                    }

                    sendFinishReport(item.orderNo)
                }
            }
        }
    }

    private fun clearHandlerState() {
        // Passing null removes every queued fetch and finish retry, including those for other
        // orders.
        removeCallbacksAndMessages(null)

        fetchCount = 0
        sendCount = 0
    }

    @Synchronized
    fun requestReport() {
        if (fetchCount > MAX_COUNT) return

        fetchCount++

        ReportRepository.fetchNeedReport(NeedReportCallback())
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        when (msg.what) {
            MSG_FETCH_REPORT -> {
                requestReport()
            }
            MSG_SEND_FINISH -> {
                val orderNo = msg.obj as String?

                sendFinishReport(orderNo)
            }
        }
    }


    class NeedReportCallback : RequestCallback<NeedReportData?> {

        override fun onSuccess(data: NeedReportData?) {
            reportOrders(data)
        }

        override fun onCompleted() {
            super.onCompleted()
        }

        override fun onFail(code: Int, msg: String?) {
            // The retry runs through handleMessage after 500 ms, which calls requestReport and so
            // counts against the fetch cap.
            ReportHandler.sendEmptyMessageDelayed(MSG_FETCH_REPORT, DELAY_MS)
        }
    }

    class FinishReportCallback(private val orderNo: String?) : RequestCallback<Any?> {

        override fun onSuccess(data: Any?) {
            clearHandlerState()
        }

        override fun onCompleted() {
            super.onCompleted()
        }

        override fun onFail(code: Int, msg: String?) {
            // The order number is carried in msg.obj so that handleMessage retries the same order.
            val msgWhat = Message.obtain()
            msgWhat.what = MSG_SEND_FINISH
            msgWhat.obj = orderNo

            ReportHandler.sendMessageDelayed(msgWhat, DELAY_MS)
        }
    }
}
