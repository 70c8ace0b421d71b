/*
 * Helpers shared by the download module. They find the default download folder under the app's
 * external files directory, look up a downloader task id by URL and path, turn a DownloadInfo into
 * a DownloadData with remapped status codes, and report status events to MonitorManager.
 * resolveSavePath uses getDownloadDir when no explicit path is given.
 */
package app.optional.download

import android.content.Context
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.monitor.MonitorManager
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.model.DownloadInfo
import org.json.JSONObject
import timber.log.Timber

object DownloadModuleUtils {

    /**
     * Returns null when the context is null or has no external files directory. A failed mkdir is
     * only logged and the path is still returned.
     */
    fun getDownloadDir(context: Context?): String? {
        val externalFilesDir = context?.getExternalFilesDir(
            DownloadConstants.DIR_NAME
        ) ?: return null

        if (!externalFilesDir.exists()) {
            try {
                externalFilesDir.mkdir()
            } catch (e: Exception) {
                Timber.tag(DownloadConstants.TAG).e(e)
            }
        }
        return externalFilesDir.absolutePath
    }

    fun findDownloadId(context: Context, url: String, filePath: String): Int {
        return Downloader.getInstance(context).getDownloadId(url, filePath)
    }

    /**
     * Maps the Downloader status to the DownloadData status, e.g. -1 becomes 3 and 3 becomes 0.
     * Codes not listed, such as 1 or 2, pass through unchanged.
     */
    fun toDownloadData(downloadInfo: DownloadInfo): DownloadData {
        // 将 Downloader 的状态码转换为 DownloadData 的状态码
        val status = when (downloadInfo.status) {
            -4 -> 5
            -3 -> 2
            -2 -> 4
            -1 -> 3
            3 -> 0
            4 -> 1
            5 -> 6
            7 -> 7
            else -> downloadInfo.status
        }
        return DownloadData(
            downloadInfo.connectionUrl,
            status, downloadInfo.name,
            downloadInfo.curBytes,
            downloadInfo.totalBytes
        )
    }

    /**
     * category carries only the status; url, the SDK unique id and, for status 1, the error fields
     * go in the nested extra object of the client params. The third argument is passed as null.
     */
    fun reportDownloadStatus(
        status: Int,
        url: String,
        errorCode: Int? = null,
        errorMsg: String? = null
    ) {
        val category = JSONObject()
            .put(DownloadConstants.KEY_STATUS, status)
        val extra = JSONObject()
        extra.put(DownloadConstants.KEY_URL, url)
        extra.put(DownloadConstants.KEY_SDK_OPEN_ID, GameSdkConfig.getUniqueId())
        // status 为 1 时需要加error_code和error_msg
        if (status == 1) {
            extra.put(DownloadConstants.KEY_ERROR_CODE, errorCode)
            extra.put(DownloadConstants.KEY_ERROR_MSG, errorMsg)
        }
        val clientParams = JSONObject().put(DownloadConstants.KEY_EXTRA, extra)
        MonitorManager.monitorEvent(
            DownloadConstants.EVENT_DOWNLOAD_STATUS_ALL,
            category,
            null,
            clientParams
        )
    }

    /**
     * 返回保存路径
     *
     * 优先返回显式设置的 savePath，否则回退到 context 的默认
     * external files 下载目录，都没有时返回空字符串。
     */
    fun resolveSavePath(context: Context?, savePath: String?): String {
        // An empty savePath counts as unset. A null context or a null default folder both give "".
        if (!savePath.isNullOrEmpty()) return savePath
        if (context == null) return ""
        return getDownloadDir(context).orEmpty()
    }

}
