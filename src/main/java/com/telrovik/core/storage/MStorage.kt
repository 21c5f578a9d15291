/*
 * Stores, downloads and copies files for the app through one stateless singleton. Most writers
 * build a target path on the calling thread, do the file work in a new IO coroutine, then launch
 * on the main dispatcher to report the path or a failure through IStorageCallback, so callers get
 * results on the UI thread. Downloads hand the work to the download service from ServiceProvider
 * and relay its callbacks, adding an unzip step on an IO coroutine for archives. Gallery copies
 * first go through PermissionUtil's storage request, then copy into the public pictures directory
 * and ask the media scanner to index each copied file.
 */
package com.telrovik.core.storage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import app.service.ServiceProvider
import com.lib.base.util.BitmapUtils
import com.lib.base.util.FileUtils
import com.lib.base.util.ZipUtils
import com.lib.service.interaction.callbacks.IDownloadCallback
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.permission.PermissionUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permission.callback.MultiPermissionCallback

object MStorage {

    /**
     * Result sink for the asynchronous helpers; onFailed has an empty default, so implementers may
     * ignore failures, while onSuccess must be supplied.
     */
    interface IStorageCallback<T> {
        fun onSuccess(data: T)
        fun onFailed() {}
    }

    /**
     * @param content 写入字节
     * @param path 写入文件路径
     * @param callback 在IO线程中运行，回调函数跳转到主线程
     */
    fun save(content: ByteArray?, path: String, callback: IStorageCallback<String>?) {
        // Each call creates a new CoroutineScope that is not returned, so the write is tied to no
        // lifecycle and the caller cannot cancel it.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                // Any exception from the write is caught below and turned into onFailed; nothing
                // is rethrown to the caller.
                FileUtils.writeBytes(path, content)
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onSuccess(path)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                //在主线程中回调接口给外部
                CoroutineScope(Dispatchers.Main).launch { callback?.onFailed() }
            }
        }
    }

    /**
     * Unlike save and saveBitmap, this writes on the caller's thread and lets exceptions from the
     * write propagate; the returned path names the .jpg file just written.
     */
    fun writeBitmap(bitmap: Bitmap): String {
        val path = getImageFilePath(generateCacheFileName(".jpg"))
        FileUtils.writeBytes(path, BitmapUtils.bitmapToBytes(bitmap))
        return path
    }

    /**
     * 下载文件到本地
     * @param url 下载url
     * @param path 目标路径
     * @param callback 回调
     */
    fun download(url: String, path: String, callback: IStorageCallback<String>?) {
        // The elvis branch reports failure at once on the calling thread whenever the safe-call
        // chain yields null, such as when no download service is available; otherwise success and
        // failure are relayed from the service's callback unchanged.
        ServiceProvider.getDownloadService()?.downloadToPath(url, path, object : IDownloadCallback {
            override fun onSuccessful() {
                callback?.onSuccess(path)
            }

            override fun onFailed() {
                callback?.onFailed()
            }
        }) ?: callback?.onFailed()
    }

    /**
     * 下载并解压文件
     * @param url 下载url
     * @param path 目标路径
     * @param extension 文件类型：单后缀，如 .zip
     * @param callback 回调
     */
    fun downloadAndUnzip(url: String, path: String, extension: String, callback: IStorageCallback<List<String>>?) {
        // The archive is saved beside its extraction folder: path "/x/pkg" with extension ".zip"
        // downloads to "/x/pkg.zip" and later unpacks into "/x/pkg".
        ServiceProvider.getDownloadService()?.downloadToPath(url, path + extension, object : IDownloadCallback {
            override fun onSuccessful() {
                CoroutineScope(Dispatchers.IO).launch {
                    val fileList = mutableListOf<String>()
                    // Only the exact string ".zip" triggers extraction; any other extension, or a
                    // null result from ZipUtils.unzip, still reports success with an empty list.
                    if (extension == ".zip") { //处理 zip 文件
                        val unZipList = ZipUtils.unzip(path + extension, path)
                        unZipList?.forEach {
                            // Entry names are joined to the extraction folder, so in the example
                            // above an entry "a.png" is reported as "/x/pkg/a.png".
                            fileList.add(path + File.separator + it)
                        }
                    }

                    // Success is posted to the main dispatcher, whereas onFailed from the download
                    // service is forwarded on whatever thread the service calls it from.
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onSuccess(fileList)
                    }
                }
            }

            override fun onFailed() {
                callback?.onFailed()
            }
        }) ?: callback?.onFailed()
    }

    /**
     * 拷贝文件到公共图片目录
     * @param activity 必须是 FragmentActivity，因为要动态请求权限
     * @param filePathList 图片路径集合
     * @param callback 回调
     */
    fun moveMultiToGallery(activity: FragmentActivity, filePathList: List<String>?, callback: IStorageCallback<List<String>>?) {
        // 动态请求存储空间权限
        PermissionUtil.requestStoragePermission(activity, object : MultiPermissionCallback() {
            override fun onDenied(permissions: List<String>?) {
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    var result = false
                    val pathList = mutableListOf<String>()

                    // Each source path is tried in order; a failed copy does not stop the loop,
                    // and each successful target is added to pathList and scanned right away.
                    filePathList?.forEach {
                        val picturesDir = getPicturesDir()
                        val fileName = FileUtils.getFileName(it)
                        val targetFile = File(picturesDir + fileName)
                        result = FileUtils.copyFile(File(it), targetFile)

                        if (result) {
                            pathList.add(picturesDir + fileName)
                            scanFile(activity, targetFile)
                        }
                    }

                    if (result) {
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onSuccess(pathList)
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onFailed()
                        }
                    }
                }
            }

            override fun onResult(
                grantedList: List<String>?,
                shouldDelayList: List<String>?
            ) {
                callback?.onFailed()
            }
        })


    }

    /**
     * 拷贝文件到公共图片目录
     * @param activity 必须是 FragmentActivity，因为要动态请求权限
     * @param filePath 图片路径
     * @param callback 回调
     */
    fun moveToGallery(
        activity: FragmentActivity,
        filePath: String,
        callback: IStorageCallback<String>?
    ) {
        // 动态请求存储空间权限
        PermissionUtil.requestStoragePermission(activity, object : MultiPermissionCallback() {
            override fun onDenied(permissions: List<String>?) {
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    // picturesDir always ends with a separator, so plain concatenation forms a
                    // full path such as "/sdcard/Pictures/scan.jpg".
                    val picturesDir = getPicturesDir()
                    val fileName = FileUtils.getFileName(filePath)
                    val targetPath = picturesDir + fileName
                    val result = FileUtils.copyFile(File(filePath), File(targetPath))

                    if (result) {
                        // The media scan is requested only after the copy has succeeded, so the
                        // scanner is not pointed at a file that was not written.
                        scanFile(activity, File(targetPath))
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onSuccess(targetPath)
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onFailed()
                        }
                    }
                }
            }

            override fun onResult(
                grantedList: List<String>?,
                shouldDelayList: List<String>?
            ) {
                callback?.onFailed()
            }
        })


    }

    /**
     * 获取公共图片目录，取不到时使用 sd_root/SmartScan/pictures/
     * @return 以文件分隔符结尾的目录路径
     */
    private fun getPicturesDir(): String {
        // Falls back to a SmartScan/pictures folder under the external storage root when the
        // public path string is empty. It then adds a trailing separator if one is missing, so
        // "/sdcard/Pictures" becomes "/sdcard/Pictures/". Callers rely on this when they append
        // file names.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
            .let { result ->
                val dir = if (result.isNullOrEmpty()) {
                    Environment.getExternalStorageDirectory().absolutePath + File.separator + "SmartScan" + File.separator + "pictures"
                } else {
                    result
                }
                return if (dir.endsWith(File.separator)) dir else dir + File.separator
            }
    }

    /**
     * 告知系统扫描具体文件
     * @param activity
     * @param filePath
     */
    fun scanFile(activity: Activity, filePath: File) {
        try {
            // Broadcasts the media-scanner intent with a file URI. Any exception from building or
            // sending it is only logged, so callers get no sign that the scan was not requested.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(filePath)
            intent.setData(uri)
            activity.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存图片
     * @param bitmap 位图
     * @param name 文件名
     */
    fun saveBitmap(
        bitmap: Bitmap,
        name: String?,
        callback: IStorageCallback<String>?
    ) {
        // The path is fixed on the calling thread before the coroutine starts, and the same string
        // is later passed to onSuccess.
        val path = getImageFilePath(buildTimestampedName(name) + ".jpg")
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                FileUtils.writeBytes(path, BitmapUtils.bitmapToBytes(bitmap))
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onSuccess(path)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                //在主线程中回调接口给外部
                CoroutineScope(Dispatchers.Main).launch { callback?.onFailed() }
            }
        }
    }

    /**
     * 保存文本文件
     * @param text 文本内容
     * @param name 文件名
     */
    fun saveText(text: String, name: String?, suffix: String? = null, callback: IStorageCallback<String>?) {
        // The suffix is appended after getTextFilePath builds the base path, so a non-empty suffix
        // such as ".md" ends the final path. A null or empty suffix leaves the path as built.
        val fileName = buildTimestampedName(name)
        var path = getTextFilePath(fileName)
        if (!suffix.isNullOrEmpty()) {
            path += suffix
        }
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                // Write errors are caught and turned into onFailed on the main dispatcher, as in
                // save and saveBitmap.
                FileUtils.writeText(path, text)
                CoroutineScope(Dispatchers.Main).launch { callback?.onSuccess(path) }
            } catch (e: Exception) {
                e.printStackTrace()
                CoroutineScope(Dispatchers.Main).launch { callback?.onFailed() }
            }
        }
    }

}
