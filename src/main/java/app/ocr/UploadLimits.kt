package app.ocr

/**
 * 上传大小限制（二进制，1 MiB = 1024×1024 字节）
 */
object UploadLimits {
    /** 单文件最大允许字节数：20 MiB */
    const val MAX_FILE_SIZE: Long = 20L * 1024 * 1024
}
