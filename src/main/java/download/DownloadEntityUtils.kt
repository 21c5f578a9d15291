/*
 * Adds two boolean checks to DownloadEntity, read from its status code, its mActualDes file path
 * and its mUri.
 */
package download

import com.lib.base.util.FileUtils
import com.providers.downloads.DownloadEntity

/**
 * 已下载、状态正确、文件存在
 */
fun DownloadEntity.isDownloadFinished(): Boolean {
    return this.mStatus == 8 && FileUtils.isFileExists(mActualDes)
}

/**
 * A null or empty mUri gives false. Statuses 4 and 16 are the codes that DownloadNotifierImpl
 * routes to onPaused and onFailed.
 */
fun DownloadEntity.isPausedOrFailed(): Boolean {
    return this.mUri?.isNotEmpty() == true && (mStatus == 4 || mStatus == 16)
}
