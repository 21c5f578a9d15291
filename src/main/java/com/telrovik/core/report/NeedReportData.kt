/*
 * Holds the list of orders returned by the need-report request.
 */
package com.telrovik.core.report

import com.lib.base.annotation.NotProguard

@NotProguard
data class NeedReportData(
    var orderList: MutableList<OrderData>?
)
