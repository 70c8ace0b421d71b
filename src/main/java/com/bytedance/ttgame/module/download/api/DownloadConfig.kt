package com.bytedance.ttgame.module.download.api

import android.content.Context

/**
 * What the game asks to download; only the url is required.
 */
class DownloadConfig(var context: Context, var url: String) {
    /**
     * When set, this, not the url, names the task.
     */
    var taskKey: String? = null
    var fileName: String? = null
    var filePath: String? = null
    var urlList: List<String>? = null
    var md5Value: String? = null
    var expectFileLength: Long = 0
    var preCheckFileLength: Boolean = false
    var onlyWifi: Boolean = false
    /**
     * 0, the default, sets no limit.
     */
    var throttleNetSpeed: Long = 0
}
