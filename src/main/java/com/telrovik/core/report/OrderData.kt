package com.telrovik.core.report

import com.google.gson.annotations.SerializedName
import com.lib.base.annotation.NotProguard

/**
 * 上报数据实体
 * @param orderNo 订单号
 * @param amount 价格
 * @param vipType vip类型
 * @param source 来源
 */
@NotProguard
data class OrderData(

    var orderNo: String? = "",

    var amount: Int = 0,

    var payAt: String? = "",

    var vipType: String? = "",

    var source: String? = "",

    var isFirst: String? = "",

    var tabType: String? = "",

    @SerializedName("isLimitedTime")
    var isLimitedTime: String? = "",

    @SerializedName("limitedTime")
    var limitedTimeS: String? = ""
)
