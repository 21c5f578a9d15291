/*
 * Adapts the DownloadNotifier interface to an optional IDownloadCallback. Path changes, progress
 * and status codes from the downloader are passed on, and each status code becomes a success,
 * failure, pause or cancel callback. With a null callback nothing is forwarded.
 */
package download

import android.util.Log

import com.lib.service.interaction.callbacks.IDownloadCallback
import com.providers.downloads.DownloadNotifier

class DownloadNotifierImpl(private val callback: IDownloadCallback?) :
    DownloadNotifier {
    private val TAG = "MDownloadNotifier"
    override fun notifyPathChange(newPath: String?) {
        Log.d(TAG, "notifyPathChange: newPath = $newPath")
        // Null or empty paths are logged but dropped, so the callback only ever gets a non-empty
        // path.
        if (newPath?.isNotEmpty() == true) {
            callback?.onPathChange(newPath)
        }

    }

    /**
     * Not logged, unlike the other notifications; the three values go through unchanged.
     */
    override fun notifyProgress(downloaded: Long, total: Long, speed: Long) {
        callback?.onProgress(downloaded, total, speed)
    }

    override fun notifyStatus(status: Int, reason: Int) {
        Log.d(TAG, "notifyStatus: status = $status, reason = $reason")
        // Any code other than 8, 16, 4 and 32 is logged and then ignored. 8 maps to success and 32
        // to cancel.
        when (status) {
            8 -> {
                callback?.onSuccessful()
            }
            16 -> {
                callback?.onFailed()
            }
            4 -> {
                callback?.onPaused()
            }
            32 -> {
                callback?.onCanceled()
            }
        }
    }

}
