/*
 * Holds request codes for file (1) and image (2) picking, kept distinct.
 */
package com.telrovik.constants

/**
 * 页面跳转的请求码常量管理
 *
 * - 当前用于文件选择和图片选择
 */
interface ActivityCode {

    companion object {

        /** 文件选择请求码 */
        const val REQ_CODE_FILE_PICK = 0x1

        /** 图片选择请求码 */
        const val REQ_CODE_IMAGE_PICK = 0x2
    }
}
