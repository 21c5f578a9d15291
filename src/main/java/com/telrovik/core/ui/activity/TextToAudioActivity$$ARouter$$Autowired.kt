/*
 * Fills the activity's resultId from the launching intent's "resultId" extra when injected.
 */
package com.telrovik.core.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TextToAudioActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as TextToAudioActivity
    // If the extra is missing, the activity's existing resultId is kept instead of being set to
    // null.
    substitute.resultId = substitute.intent.extras?.getString("resultId") ?: substitute.resultId
  }
}
