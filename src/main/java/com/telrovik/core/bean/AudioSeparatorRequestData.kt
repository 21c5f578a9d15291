/*
 * Pairs a non-null file string with an optional featureType value.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class AudioSeparatorRequestData(

    // 上传文件
    var file: String,
    // 处理类型
    var featureType: String?


)
