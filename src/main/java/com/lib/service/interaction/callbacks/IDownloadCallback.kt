/*
 * Download listener whose hooks all default to empty bodies, so implementers override only the
 * events they need.
 */
package com.lib.service.interaction.callbacks

interface IDownloadCallback {
    fun onProgress(current: Long, total: Long, progress: Long) {}

    fun onSuccessful() {}
    fun onFailed() {}
    fun onPaused() {}
    fun onCanceled() {}

    fun onPathChange(newPath: String) {}
}
