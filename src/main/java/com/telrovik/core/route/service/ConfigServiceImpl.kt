/*
 * Supplies IConfigService values from AppConfig. isDev is always false; the WX app id, account
 * mid, AES key and IV, and sign key are read from AppConfig constants or getters each time they
 * are accessed.
 */
package com.telrovik.core.route.service

import android.app.Application
import com.lib.service.services.IConfigService
import com.telrovik.os.AppConfig

class ConfigServiceImpl : IConfigService {
    override val isDev: Boolean
        get() = false

    override val wxAppId: String
        get() = AppConfig.WX_APP_ID

    override val uCMid: String
        get() = AppConfig.ACCOUNT_MID

    override val uCAesKey: String
        get() = AppConfig.getAesKey()

    override val uCAesIv: String
        get() = AppConfig.getAesIv()

    override val uCSignKey: String
        get() = AppConfig.getUcKey()

    override fun init(application: Application) {
        super.init(application)
    }
}
