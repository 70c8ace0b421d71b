package com.bytedance.ttgame.module.download.api

/**
 * A handle on the download of one config.
 */
interface IDownloadTask {
    fun subscribe(downloadListener: IDownloadListener)
    /**
     * After this, even a delete sends nothing to the old listener.
     */
    fun unSubscribe()
    fun start()
    fun pause()
    fun delete(deleteFile: Boolean)
    fun queryDownloadInfo(): DownloadStatusInfo?
    fun setThrottleNetSpeed(throttleNetSpeed: Long)
}
