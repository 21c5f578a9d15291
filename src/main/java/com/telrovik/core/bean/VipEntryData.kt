package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

/**
 * **************************************
 * Description: 会员浮层入口数据
 * **************************************
 */
@NotProguard
data class VipEntryData(
    // 图片地址
    var image: String?,
    // 按钮
    var button: String?,
    // 文本
    var text: String?
) : Feature()
