/*
 * Copies the "cmd" string extra from a MainActivity's launch intent into its command field, after
 * fetching ARouter's SerializationService.
 */
package com.telrovik.core.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MainActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val t = target as MainActivity
        // With no extras, or no "cmd" entry, command keeps whatever value it already held.
        t.command = if (t.intent.extras == null) t.command else t.intent.extras!!.getString("cmd", t.command)
    }
}
