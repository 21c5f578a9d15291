/*
 * App-wide service giving the Application, first-launch time, deeplink routing, upgrade checks,
 * policy pages, permission requests and a payment-event forwarder. Each member lacks a body, so
 * one implementation supplies all of this behavior.
 */
package com.lib.service.services

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.lib.base.callback.ICallback

interface IMainService : IBaseService {
    val application: Application

    fun getFirstLaunchTime(): Long

    fun deeplink(url: String?)

    /**
     * This overload adds a nullable parameter map that defaults to null.
     */
    fun deeplink(url: String?, parameters: Map<String, String>? = null)

    fun isInnerDeeplink(link: String?): Boolean

    fun requestAppUpgrade(isHidden: Boolean = false)

    fun openUserProtocol()

    fun openPrivacy()

    fun openPrivacySummary()

    fun openTeenagerProtocol()

    fun checkReport()

    fun requestStorageCameraPermission(fragmentActivity: FragmentActivity?, callback: ICallback<Boolean?>)

    fun isFuncUsed(): Int

    fun sendWxPayEvent(jsonObject: JsonObject?)
}
