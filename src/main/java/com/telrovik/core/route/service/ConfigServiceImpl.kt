package com.telrovik.core.route.service

import android.app.Application
import com.lib.service.services.IConfigService
import com.telrovik.os.AppConfig

class ConfigServiceImpl : IConfigService {
    /**
     * isDev is hard-wired to false here, so every caller of this service always sees a non-dev
     * build.
     */
    override val isDev: Boolean
        get() = false

    override val wxAppId: String
        get() = AppConfig.WX_APPID

    override val uCMid: String
        get() = AppConfig.ACCOUNT_MID

    override val uCAesKey: String
        get() = AppConfig.getUcAesKey()

    override val uCAesIv: String
        get() = AppConfig.getUcAesIv()

    override val uCSignKey: String
        get() = AppConfig.getUcSignKey()

    override fun init(application: Application) {
        super.init(application)
    }
}
