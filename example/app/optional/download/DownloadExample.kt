/*
 * Starts one download and blocks the test thread until it ends. The network service is registered
 * and the module initialised before DownloadHelper.download, the same order TestServer.startModule
 * keeps. The listener shares only the done flag with the wait loop.
 */
package app.optional.download

import android.os.Looper
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.network.RetrofitService
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, run under Robolectric (see the README): registers the host's network service,
 * starts the module and downloads -Durl (optionally into -DfilePath, checked against -Dmd5),
 * printing each callback.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadExample {
    /**
     * Set by onSuccess or onFailed and never reset, so one run waits for one download.
     */
    private var done = false

    private fun print(callback: String, info: DownloadStatusInfo) {
        // The if-else is the last operand of +, so the error fields are appended only when
        // errorCode is set; otherwise an empty string is appended.
        println("$callback status=${info.status} progress=${info.progress} " +
                "bytes=${info.downloadedSize}/${info.totalSize} file=${info.filePath}/${info.fileName}" +
                if (info.errorCode != null) " error=${info.errorCode} ${info.errorMsg}" +
                        " downloader=${info.extraErrorCode} ${info.extraErrorMsg}" else "")
    }

    @Test
    fun download() {
        val context = RuntimeEnvironment.getApplication()
        ModuleManager.registerService(IRetrofitService::class.java, RetrofitService())
        DownloadModule.init(context)
        // url is a non-null parameter, so running without -Durl fails here.
        val config = DownloadConfig(context, System.getProperty("url"))
        // An unset -DfilePath or -Dmd5 gives null, which is also the config's own default.
        config.filePath = System.getProperty("filePath")
        config.md5Value = System.getProperty("md5")
        DownloadHelper.download(config, object : IDownloadListener {
            override fun onStart(info: DownloadStatusInfo) = print("onStart", info)
            override fun onProgress(info: DownloadStatusInfo) = print("onProgress", info)
            override fun onPause(info: DownloadStatusInfo) = print("onPause", info)
            override fun onDelete(info: DownloadStatusInfo) = print("onDelete", info)
            override fun onSuccess(info: DownloadStatusInfo) = print("onSuccess", info).also { done = true }
            override fun onFailed(info: DownloadStatusInfo) = print("onFailed", info).also { done = true }
        })
        while (!done) {
            // Running the tasks queued on the main looper lets callbacks posted there reach the
            // listener; unlike waitUntil, this loop has no timeout.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
