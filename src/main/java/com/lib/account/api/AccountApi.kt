/*
 * Declares the two GET endpoints, user profile and logout, that AccountService builds a proxy for
 * and enqueues.
 */
package com.lib.account.api

import com.lib.account.data.UserInfoData
import com.lib.http.Call
import com.lib.http.GET
import com.lib.http.bean.Response

internal interface AccountApi {
    @GET("/app/user/info")
    fun getUserInfo(): Call<Response<UserInfoData>>?

    @GET("/app/user/logout")
    fun logout(): Call<Response<Any?>?>?
}
