/*
 * Declares two endpoints: a GET listing orders still to report, and a JSON POST confirming one
 * order.
 */
package com.telrovik.core.report

import com.lib.http.Call
import com.lib.http.GET
import com.lib.http.JsonBody
import com.lib.http.POST
import com.lib.http.POSTJSON
import com.lib.http.bean.Response

interface ReportApi {

    @GET("/app/vip/needReport")
    fun needReport(): Call<Response<NeedReportData>>?


    @POST("/app/vip/finishReport")
    @POSTJSON
    fun finishReport(@JsonBody paramsJson: String?): Call<Response<Any>>?
}
