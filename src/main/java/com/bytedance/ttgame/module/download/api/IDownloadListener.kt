/*
 * Receives a task's state changes; the tests and the example treat onSuccess and onFailed as
 * final.
 */
package com.bytedance.ttgame.module.download.api

interface IDownloadListener {
    fun onStart(info: DownloadStatusInfo)
    fun onProgress(info: DownloadStatusInfo)
    fun onPause(info: DownloadStatusInfo)
    fun onDelete(info: DownloadStatusInfo)
    fun onSuccess(info: DownloadStatusInfo)
    fun onFailed(info: DownloadStatusInfo)
}
