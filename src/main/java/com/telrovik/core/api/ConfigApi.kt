/*
 * Declares the configuration endpoints as annotated methods. The proxy in ApiProvider turns each
 * call into a request and returns a nullable Call, which callers must null-check before
 * enqueueing.
 */
package com.telrovik.core.api

import com.lib.http.Call
import com.lib.http.GET
import com.lib.http.HEADER
import com.lib.http.JsonBody
import com.lib.http.POST
import com.lib.http.POSTJSON
import com.lib.http.RequestParamsNoEncrypt
import com.lib.http.bean.Response
import com.telrovik.core.bean.HomeInfoEntity
import com.telrovik.core.bean.ToolInfoEntity

// 配置接口聚合：首页配置 / 工具信息 / 功能授权
// 调用方使用：ApiProvider.configApi.xxx
interface ConfigApi {

    /**
     * Only this endpoint takes caller-supplied headers and a prebuilt JSON string as its body.
     */
    @POST("/app/feature/auth")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun featureAuth(@HEADER headers: MutableMap<String, String>, @JsonBody paramsJson: String): Call<Response<Any?>>?

    @GET("/app/config/index")
    fun getHomeConfig(): Call<Response<HomeInfoEntity?>>?

    @GET("/app/config/tools")
    fun getToolsInfo(): Call<Response<ToolInfoEntity?>>?
}
