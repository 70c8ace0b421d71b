/*
 * Gives the fixed key string of the max downloading task count setting.
 */
package app.optional.download

/**
 * 返回最大下载任务数配置项的key
 * "max_downloading_task_count"
 * **/
object DownloadTaskCountSetting {
    private const val KEY_MAX_TASK_COUNT = "max_downloading_task_count"

    @JvmStatic
    fun getMaxTaskCountKey(): String {
        return KEY_MAX_TASK_COUNT
    }
}
