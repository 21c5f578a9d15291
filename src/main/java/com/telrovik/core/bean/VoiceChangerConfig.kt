package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

/**
 * **************************************
 * Description: 变声配置
 * **************************************
 */
@NotProguard
data class VoiceChangerConfig(var anchormen: List<Anchormen>?)
