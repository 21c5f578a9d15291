/*
 * Statistics service registered with ARouter at /service/statistics that delegates every call: uid
 * lookups go to DeviceInfoUtils, header info and events to StatisticsHelper, and setup to the
 * initialize helper.
 */
package com.lib.statistics

import android.app.Application
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.service.data.WlbEvent
import com.lib.service.services.IStatisticsService
import com.lib.statistics.utils.DeviceInfoUtils
import com.lib.statistics.utils.initialize
import org.json.JSONObject
import stats.wlb.StatisticsHelper

/**
 * 统计服务实现类
 * 提供埋点事件发送功能
 */
@Route(path = "/service/statistics", name = "统计服务")
class StatisticsServiceImpl : IStatisticsService {

    /**
     * A null uid becomes an empty string, so callers always get a non-null value.
     */
    override fun get50Uid(): String = DeviceInfoUtils.getWlbUid() ?: ""

    override fun getFirstGetUidIsEmpty(): Int = DeviceInfoUtils.getFirstGetUidEmptyFlag()

    override val headerInfo: JSONObject?
        get() = StatisticsHelper.getCachedCommonMsg()

    override fun init(application: Application) {
        initialize(application)
    }

    override fun sendEvent(event: WlbEvent) {
        StatisticsHelper.sendEvent(event)
    }
}
