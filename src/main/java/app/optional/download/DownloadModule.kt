package app.optional.download

import android.content.Context
import android.text.TextUtils
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.downloader.Downloader
import timber.log.Timber

/**
 * What the host starts: init once, then download through DownloadHelper or through the task
 * handles made here.
 */
object DownloadModule {

    /**
     * Fetches the SDK settings over the network, so call it off the main thread. Without them the
     * downloader keeps its own cap on downloads running at once.
     */
    fun init(context: Context) {
        DownloadHelper.init(context)
        // Stays 0 when the request throws, returns no settings or lacks the key.
        var maxTaskCount = 0
        try {
            val settings = DownloadSettingsRequest().request().settingsData?.settings
            maxTaskCount = settings?.optInt(DownloadTaskCountSetting.getMaxTaskCountKey()) ?: 0
        } catch (e: Exception) {
            Timber.tag(DownloadConstants.TAG).e(e)
        }
        // Runs even after a failed settings fetch, so the module still starts without them.
        Downloader.init(DownloadHttpService(), maxTaskCount)
    }

    fun createDownloadTask(config: DownloadConfig): IDownloadTask {
        // A set taskKey, not the url, identifies the task, so pause, resume and query by that key
        // find it.
        val key = if (!TextUtils.isEmpty(config.taskKey)) config.taskKey!! else config.url
        // An empty filePath falls back to the default folder, or to "" when there is no external
        // storage.
        val filePath = DownloadModuleUtils.resolveSavePath(config.context, config.filePath)
        return DownloadTaskImpl(config, DownloadModuleUtils.findDownloadId(config.context, key, filePath))
    }
}
