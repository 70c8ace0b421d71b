/*
 * Wraps one downloader task id as an IDownloadTask and passes each operation to
 * DownloadHelper.instance with the config's context and that id. The listener given to subscribe
 * is kept and passed to start, so subscribing before start attaches it to the run. unSubscribe
 * removes the main listener directly on Downloader and clears the stored one.
 */
package app.optional.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.downloader.Downloader

class DownloadTaskImpl(
    var config: DownloadConfig, private val taskId: Int
) : IDownloadTask {

    private var listener: IDownloadListener? = null

    override fun start() {
        DownloadHelper.instance.start(taskId,config, listener)
    }

    override fun pause() {
        DownloadHelper.instance.pause(config.context, taskId)
    }

    override fun delete(deleteFile: Boolean) {
        DownloadHelper.instance.cancel(config.context, taskId, deleteFile)
    }

    override fun queryDownloadInfo(): DownloadStatusInfo? {
        return DownloadHelper.instance.queryStatus(config.context, taskId)
    }

    override fun setThrottleNetSpeed(throttleNetSpeed: Long) {
        DownloadHelper.instance.setSpeedLimit(config.context, taskId, throttleNetSpeed)
    }

    override fun subscribe(downloadListener: IDownloadListener) {
        DownloadHelper.instance.subscribe(config.context, taskId, downloadListener)
        listener = downloadListener
    }

    override fun unSubscribe() {
        // Goes straight to Downloader instead of DownloadHelper, removing the task's main
        // listener.
        Downloader.getInstance(config.context).removeTaskMainListener(taskId)
        listener = null
    }
}
