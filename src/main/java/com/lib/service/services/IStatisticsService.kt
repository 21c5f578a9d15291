/*
 * Statistics contract covering device uid lookups, cached header JSON and sending WlbEvent events.
 */
package com.lib.service.services

import com.lib.service.data.WlbEvent
import org.json.JSONObject

interface IStatisticsService : IBaseService {
    fun getFirstGetUidIsEmpty(): Int

    fun get50Uid(): String
    val headerInfo: JSONObject?
    fun sendEvent(event: WlbEvent)
}
