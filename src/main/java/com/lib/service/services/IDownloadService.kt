/*
 * Download service that checks whether a URL is downloading and starts a download to a path,
 * reporting through IDownloadCallback.
 */
package com.lib.service.services

import com.lib.service.interaction.callbacks.IDownloadCallback

interface IDownloadService : IBaseService {
    fun isDownloading(url: String?): Boolean

    fun downloadToPath(taskUrl: String?, downloadPath: String?, callback: IDownloadCallback?)
}
