package com.telrovik.core.storage

import com.lib.base.util.FileUtils
import com.telrovik.os.AppRuntime
import java.io.File

// ==================== 文件创建函数（自动创建目录）====================
/**
 * 在 text/ 目录下创建文本文件路径
 */
fun getTextFilePath(fileName: String): String {
    // Calling this creates the text directory under the cache dir if needed; the file itself is
    // not created.
    val dir = getCacheSubDir("text")
    return dir + File.separator + fileName
}

/**
 * 在 results/ 目录下创建结果文件路径
 */
fun getResultFilePath(fileName: String): String = getResultsDir() + File.separator + fileName

/**
 * 在 images/ 目录下创建图片文件路径
 */
fun getImageFilePath(fileName: String): String {
    return getCacheSubDir("images") + File.separator + fileName
}

/**
 * 在 records/ 目录下创建录音文件路径
 */
fun getRecordFilePath(fileName: String): String = getRecordsDir() + File.separator + fileName

/**
 * 在 temp/ 目录下创建临时文件路径
 */
fun getTempFilePath(fileName: String): String = getTempDir() + File.separator + fileName

/**
 * 在 files/ 目录下创建通用文件路径
 */
fun getFilesFilePath(fileName: String): String {
    return getCacheSubDir("files") + File.separator + fileName
}

// ==================== 目录获取函数 ====================
/**
 * 获取 results/ 目录
 */
fun getResultsDir(): String = getCacheSubDir("results")

/**
 * 获取 records/ 目录
 */
fun getRecordsDir(): String = getCacheSubDir("records")

/**
 * 获取 temp/ 目录
 */
fun getTempDir(): String = getCacheSubDir("temp")

/**
 * 获取指定子目录路径（自动创建）
 * @param folderName 目录名称
 */
fun getCacheSubDir(folderName: String): String {
    // Everything sits under cacheDir, which the system may clear, so these paths are not for files
    // that must last.
    val path = AppRuntime.context.cacheDir.absolutePath + File.separator + folderName
    // 自动创建目录
    FileUtils.createOrExistsDir(path)
    return path
}

/**
 * 生成缓存文件名（带时间戳）
 * @param fileExt 后缀（如 .txt .mp3）
 */
fun generateCacheFileName(fileExt: String = ""): String {
    // Names rely only on the millisecond timestamp, so two calls within the same millisecond give
    // the same name. For example, 1700000000000 with ".mp3" gives cache_1700000000000.mp3.
    val timeStamp = System.currentTimeMillis()
    return "cache_${timeStamp}${fileExt}"

}
