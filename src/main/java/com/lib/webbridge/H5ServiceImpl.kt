/*
 * Implements IH5Service: init defers to the interface's default, and opening a page starts
 * BridgeWebActivity, supplying a new WebConfig when none is given.
 */
package com.lib.webbridge

import android.app.Application
import com.lib.service.data.WebConfig
import com.lib.service.services.IH5Service
import com.lib.webbridge.h5.BridgeWebActivity

/**
 * H5 服务实现类
 */
class H5ServiceImpl: IH5Service {

    override fun init(application: Application) {
        super.init(application)
    }

    override fun openH5Activity(url: String?, config: WebConfig?) {
        BridgeWebActivity.startWithConfig(url, config ?: WebConfig())
    }
}
