package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

/**
 * **************************************
 * Description: 变声请求参数
 * **************************************
 */
@NotProguard
data class VoiceChangerRequestData(
    // 上传的文件key
    var file: String,
    // 变声主播
    var anchorman: String
)
