/*
 * Wraps the DownloadManager singleton as an IDownloadService. init sets debug mode and download
 * status. downloadToPath uses the record found for the URL to choose between reporting success,
 * resuming, or starting a forced download. isDownloading reads that record's status. Both public
 * queries look records up by URL through findEntity.
 */
package com.lib.download

import android.app.Application
import android.net.Uri
import com.lib.base.util.AppConfig
import com.lib.service.interaction.callbacks.IDownloadCallback
import com.lib.service.services.IDownloadService
import com.providers.downloads.DownloadEntity
import com.providers.downloads.DownloadManager
import com.lib.http.DebugConfig
import download.DownloadNotifierImpl
import download.isDownloadFinished
import download.isPausedOrFailed

class DownloadServiceImpl: IDownloadService {

    /**
     * 根据 url 查询数据库中指定的一个记录对象
     */
    private fun findEntity(url: String?): DownloadEntity? {
        // A null or empty URL returns null without querying; when several records match, only the
        // first is used.
        if (url.isNullOrEmpty()) return null
        val manager = DownloadManager.getInstance(AppConfig.application)
        val query = DownloadManager.Query()
        query.setFilterByUri(url)
        val entities = manager.query(query)
        return if (!entities.isNullOrEmpty()) {
            entities[0]
        } else null
    }

    /**
     * 下载文件
     */
    override fun downloadToPath(url: String?, path: String?, callback: IDownloadCallback?){
        if (url.isNullOrEmpty()|| path.isNullOrEmpty()) {
            callback?.onFailed()
            return
        }
        val entity = findEntity(url)
        // A finished record reports success without downloading again, and a paused or failed one
        // is resumed by URL, ignoring path. No record, or any other state such as one still
        // running, falls through to a new forced download to path.
        if (entity != null) {
            if (entity.isDownloadFinished()) {
                callback?.onSuccessful()
                return
            } else if (entity.isPausedOrFailed()) {
                DownloadManager
                    .getInstance(AppConfig.application)
                    ?.resumeDownload(url, DownloadNotifierImpl(callback))
                return
            }
        }
        DownloadManager
            .getInstance(AppConfig.application)
            ?.forceDownload(
                DownloadManager.Request(url)
                    .setDestinationUri(Uri.parse(path)),
                DownloadNotifierImpl(callback)
            )
    }

    /**
     * 初始化设置属性
     */
    override fun init(application: Application) {
        val manager = DownloadManager.getInstance(application)
        manager?.setDebug(DebugConfig.debug)
        manager?.initDownloadStatus()
    }

    /**
     * 检测指定的下载 URL 的下载状态（是否正在下载）
     */
    override fun isDownloading(url: String?): Boolean {
        // With no record both comparisons see null, so the result is false.
        val entity = findEntity(url)
        // 状态值 1 或 2 视为正在下载
        return  entity?.mStatus == 1 || entity?.mStatus == 2
    }

}
