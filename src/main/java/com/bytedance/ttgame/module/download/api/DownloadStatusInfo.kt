package com.bytedance.ttgame.module.download.api

/**
 * The state of a task handed to every callback, with the statuses of DownloadData.
 */
class DownloadStatusInfo {
    var status: Int = 0
    var url: String? = null
    var currentUrl: String? = null
    var fileName: String? = null
    var filePath: String? = null
    var downloadedSize: Long = 0
    var totalSize: Long = 0
    /**
     * A finished task reports 1f, so this is a fraction, not a percent.
     */
    var progress: Float = 0f
    var errorCode: Int? = null
    var errorMsg: String? = null
    /**
     * The downloader's own code, e.g. 1004 beside the module's 4404.
     */
    var extraErrorCode: Int? = null
    var extraErrorMsg: String? = null
}
