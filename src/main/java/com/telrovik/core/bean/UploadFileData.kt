package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

/**
 * **************************************
 * Description: 上传文件结果实体
 * **************************************
 */
@NotProguard
data class UploadFileData(var file: String? = null)
