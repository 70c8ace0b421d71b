package com.bytedance.ttgame.module.download.api

/**
 * A task as queryByUrl reports it: 0 waiting, 1 downloading, 2 succeeded, 3 failed, 4 paused,
 * 5 deleted.
 */
data class DownloadData(
    val url: String?,
    val status: Int,
    val name: String?,
    val curBytes: Long,
    val totalBytes: Long
)
