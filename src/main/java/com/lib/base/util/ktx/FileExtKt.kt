/*
 * Lists the files directly inside a directory whose extension, taken from the lower-cased file
 * name by FileUtils, appears in the given array; a receiver that is not an existing directory, or
 * any exception, yields null.
 */
package com.lib.base.util.ktx

import com.lib.base.util.FileUtils
import java.io.File
import java.io.FilenameFilter

/*
 *   extension-functions for File
 *
 */

/**
 * 获取所有以某类后缀结尾的文件 ,不递归遍历
 *
 * @param exts 后缀列表
 * @return 不是目录或出错时返回null
 */
fun File.listFilesWithExtensions(exts: Array<String>): List<File>? {
    var list: ArrayList<File>? = null
    try {
        if (exists() && isDirectory) {
            list = ArrayList()
            // The file argument is the directory being listed, not the entry, so only the name
            // decides acceptance.
            val filter = FilenameFilter { file, name -> acceptsExtension(exts, file, name) }
            val files = listFiles(filter)
            if (files != null) {
                list.addAll(files)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return list
}

private fun acceptsExtension(exts: Array<String>, file: File, name: String?): Boolean {
    val lowerName = name?.lowercase()
    val currentExt = FileUtils.getFileExtension(lowerName)
    return currentExt in exts
}
