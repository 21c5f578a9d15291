/*
 * Fills AudioCutActivity's audioPath from the launching intent's "audioPath" extra, keeping the
 * existing value when extras or the key are missing, after looking up a serialization service.
 */
package com.telrovik.core.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `AudioCutActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as AudioCutActivity
    substitute.audioPath = substitute.intent.extras?.getString("audioPath", substitute.audioPath) ?: substitute.audioPath
  }
}
