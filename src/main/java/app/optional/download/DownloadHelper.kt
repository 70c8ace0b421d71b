/*
 * Wraps the socialbase Downloader behind an API keyed by URL or task key. download stores the
 * config and listener in taskMap and derives the downloader id from the key and the resolved save
 * path. It then attaches a main-thread listener and starts or resumes the task. The *ByUrl methods
 * look up the stored task to rebuild the same id, then pause, restart, cancel, query or throttle
 * it. DownloadListenerImpl turns downloader callbacks into DownloadStatusInfo updates for the
 * caller, and mapError turns downloader exceptions into the SDK's error codes. appContext is
 * shared state, set by init or taken from the first config's context; calls that find neither log
 * and return.
 */
package app.optional.download

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.exception.DownloadHttpException
import com.ss.android.socialbase.downloader.model.DownloadInfo
import com.ss.android.socialbase.downloader.setting.DownloadSetting
import com.ss.android.socialbase.downloader.utils.DownloadUtils
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

object DownloadHelper {
    /**
     * Returns the object itself, so callers can use either DownloadHelper or
     * DownloadHelper.instance.
     */
    val instance: DownloadHelper get() = this

    data class ErrorData(
        val errorCode: Int?,
        val errorMsg: String?
    )

    data class DownloadTask(
        val configInfo: DownloadConfig,
        val callback: IDownloadListener?
    )

    /**
     * Keyed by taskKey when it is non-empty, otherwise by URL. The *ByUrl methods read it with the
     * string they receive, so a lookup hits only when that string equals the key download stored.
     * Entries are removed only by deleteByUrl.
     */
    private val taskMap = ConcurrentHashMap<String, DownloadTask>()

    /**
     * Application context reused by every call; once set, a later config's context never replaces
     * it.
     */
    private var appContext: Context? = null

    fun init(context: Context?) {
        appContext = context?.applicationContext
    }

    /**
     * Returns 0 on every path. A missing save path is reported through listener.onFailed, while a
     * missing context is only logged.
     */
    fun download(config: DownloadConfig, listener: IDownloadListener?): Int {
        // Prefers the stored context, so the first call that supplies one fixes appContext for all
        // later calls.
        val ctx = appContext ?: config.context.applicationContext
        appContext = ctx

        if (ctx == null) {
            Timber.e("DownloadHelper: download failed, context is null")
            return 0
        }

        // An empty result means no usable directory, reported as status 3 with error code 1100.
        val filePath = DownloadModuleUtils.resolveSavePath(ctx, config.filePath)
        if (TextUtils.isEmpty(filePath)) {
            Timber.e("DownloadHelper: download failed, filePath is empty")
            reportMissingPath(config, listener)
            return 0
        }

        val key = if (!TextUtils.isEmpty(config.taskKey)) config.taskKey!! else config.url
        // Stored before the id is computed so the *ByUrl methods can later rebuild the id from
        // this entry's config.
        taskMap[key] = DownloadTask(config, listener)

        // The id depends only on key and path, so the same pair always gives the same id;
        // findDownloadId relies on this.
        val downloadId = Downloader.getInstance(ctx)
            .getDownloadId(key, filePath)

        // Subscribing first swaps any listener left on an existing task before start restarts or
        // resumes it.
        subscribe(ctx, downloadId, listener)
        start(downloadId, config, listener)
        return 0
    }

    fun pauseByUrl(url: String): Int {
        val downloadId = findDownloadId(url)
        if (downloadId == 0) {
            Timber.e("DownloadHelper: pauseDownload failed, id invalid")
            return 0
        }
        pause(appContext, downloadId)
        return 0
    }

    fun resumeByUrl(url: String): Int {
        // Null when url is not a stored key; start then logs and returns because the config is
        // null.
        val request = taskMap[url]
        val downloadId = findDownloadId(url)
        if (downloadId == 0) {
            Timber.e("DownloadHelper: resumeDownload failed, id invalid")
            return 0
        }
        start(downloadId, request?.configInfo, request?.callback)
        return 0
    }

    fun deleteByUrl(url: String): Int {
        val downloadId = findDownloadId(url)
        if (downloadId == 0) {
            Timber.e("DownloadHelper: deleteDownload failed, id invalid")
            return 0
        }
        // Passing true as clean to the downloader's cancel, then forgetting the task so it can no
        // longer be resumed by URL.
        cancel(appContext, downloadId, true)
        taskMap.remove(url)
        return 0
    }

    fun queryByUrl(url: String): DownloadData? {
        val downloadId = findDownloadId(url)
        if (downloadId == 0) {
            Timber.e("DownloadHelper: queryDownload failed, id invalid")
            return null
        }

        // A non-zero id means findDownloadId found a context and stored it in appContext, so the
        // assertion holds here.
        val downloadInfo: DownloadInfo? = Downloader.getInstance(appContext!!).getDownloadInfo(downloadId)
        if (downloadInfo == null) {
            Timber.e("DownloadHelper: queryDownload failed, downloadInfo is null")
            return null
        }

        return DownloadModuleUtils.toDownloadData(downloadInfo)
    }

    fun setSpeedLimitByUrl(url: String, throttleNetSpeed: Long) {
        val downloadId = findDownloadId(url)
        if (downloadId == 0) {
            Timber.e("DownloadHelper: setThrottleNetSpeed failed, id invalid")
            return
        }
        setSpeedLimit(appContext, downloadId, throttleNetSpeed)
    }

    /**
     * Removes the task's current main listener before setting a new one, so only the latest caller
     * gets callbacks. Nothing is attached when no record exists (start's builder attaches it) or
     * when the downloader reports success with the file missing.
     */
    fun subscribe(context: Context?, id: Int, listener: IDownloadListener?) {
        if (context == null) {
            Timber.e("DownloadHelper: subscribe failed, context is null")
            return
        }
        val info = Downloader.getInstance(context).getDownloadInfo(id)
        if (info != null) {
            Downloader.getInstance(context).removeTaskMainListener(id)
            if (!Downloader.getInstance(context).isDownloadSuccessAndFileNotExist(info)) {
                Downloader.getInstance(context).setMainThreadListener(id, DownloadListenerImpl(listener))
            }
        }
    }

    /**
     * Restarts or resumes an existing resumable record; otherwise it builds and submits a new
     * task.
     */
    fun start(id: Int, config: DownloadConfig?, listener: IDownloadListener?) {
        if (config == null) {
            Timber.e("DownloadHelper: start failed, configInfo is null")
            return
        }

        val ctx = appContext ?: config.context.applicationContext
        appContext = ctx

        // Unlike download, this uses the raw config path and falls back to getDownloadDir only
        // when it is empty.
        var filePath = config.filePath
        if (TextUtils.isEmpty(filePath)) {
            filePath = DownloadModuleUtils.getDownloadDir(ctx)
        }

        if (TextUtils.isEmpty(filePath)) {
            Timber.e("DownloadHelper: start failed, filePath is empty")
            reportMissingPath(config, listener)
            return
        }

        val downloadInfo = Downloader.getInstance(ctx).getDownloadInfo(id)
        // Records whose success is reported but whose file is missing skip this branch and are
        // downloaded again through the builder.
        if (downloadInfo != null && !Downloader.getInstance(ctx).isDownloadSuccessAndFileNotExist(downloadInfo)) {
            // Already running: the listener set by subscribe is kept and nothing is restarted.
            if (downloadInfo.isDownloadingStatus) return
            if (Downloader.getInstance(ctx).canResume(downloadInfo.id)) {
                // Canceled (-4) and failed (-1) tasks are restarted, paused (-2) ones resumed
                when (downloadInfo.status) {
                    -4,
                    -1 -> Downloader.getInstance(ctx).restart(downloadInfo.id)
                    -2 -> Downloader.getInstance(ctx).resume(downloadInfo.id)
                }
                // Any other status returns here without restarting or resuming.
                return
            }
        }

        val builder = Downloader.with(ctx)
            .url(config.url)
            .taskKey(config.taskKey)
            .apply {
                // Backup URLs are set only when the list is non-null and non-empty.
                if (config.urlList != null && config.urlList?.size != 0) {
                    backUpUrls(config.urlList)
                }
                if (!config.fileName.isNullOrEmpty()) {
                    name(config.fileName)
                } else {
                    try {
                        val uri = Uri.parse(config.url)
                        name(uri.lastPathSegment)
                    } catch (t: Throwable) {
                        Timber.e("DownloadHelper: start failed, errorMsg is " + t.message)
                    }
                }
            }
            .savePath(filePath)
            .apply {
                if (!config.md5Value.isNullOrEmpty()) {
                    md5(config.md5Value)
                }
            }
            .minProgressTimeMsInterval(DownloadConstants.PROGRESS_INTERVAL_MS)
            .retryCount(3)
            .mainThreadListener(DownloadListenerImpl(listener))
            .monitorScene("GSDK")
            .needSDKMonitor(true)
            .expectFileLength(config.expectFileLength)
            .onlyWifi(config.onlyWifi)
            .throttleNetSpeed(config.throttleNetSpeed)

        // The same settings object is registered under the id computed before the build and also
        // attached to the builder.
        val setting = buildSetting(config)
        DownloadSetting.addTaskDownloadSetting(id, setting)
        builder.downloadSetting(setting)

        // The id returned by the build is the one forced to ignore the recommended size.
        val newId = builder.download()
        Downloader.getInstance(ctx).forceDownloadIngoreRecommendSize(newId)
    }

    /**
     * Builds the per-task downloader setting: force_check_file_length is 1 when preCheckFileLength
     * is set, otherwise 0.
     */
    private fun buildSetting(config: DownloadConfig): JSONObject {
        return JSONObject().apply {
            put(
                "force_check_file_length",
                if (config.preCheckFileLength) 1 else 0
            )
        }
    }

    fun pause(context: Context?, id: Int) {
        if (context == null) {
            Timber.e("DownloadHelper: pause failed, context is null")
            return
        }
        Downloader.getInstance(context).pause(id)
    }

    fun cancel(context: Context?, id: Int, clean: Boolean) {
        if (context == null) {
            Timber.e("DownloadHelper: delete failed, context is null")
            return
        }
        Downloader.getInstance(context).cancel(id, clean)
    }

    /**
     * Returns null when the downloader has no record or reports a status outside the mapped set.
     */
    fun queryStatus(context: Context, id: Int): DownloadStatusInfo? {
        val downloadInfo = Downloader.getInstance(context).getDownloadInfo(id)
        if (downloadInfo == null) {
            Timber.e("DownloadHelper: queryDownloadInfo failed, downloadInfo is null")
            return null
        }

        // Maps the downloader's status to the status codes of DownloadStatusInfo
        val status = when (downloadInfo.status) {
            -4 -> 5
            -3 -> 2
            -2 -> 4
            -1 -> 3
            // The mapped values match those DownloadListenerImpl sends: 1 on start and progress, 2
            // on success, 3 on failure, 4 on pause, 5 on cancel. For example, downloader status -3
            // becomes 2.
            3 -> 0
            4 -> 1
            5 -> 6
            7 -> 7
            else -> {
                Timber.e("DownloadHelper: queryDownloadInfo failed, status unknown")
                return null
            }
        }

        // A fresh object per query, unlike the listener, which mutates one shared instance.
        val info = DownloadStatusInfo()
        // For failed tasks, both the mapped SDK error and the downloader's raw code and message
        // are exposed. With no stored exception, mapError gives 9999 and the raw fields stay null.
        if (status == 3) {
            val failedException = downloadInfo.failedException
            val errorData = mapError(failedException)
            fillStatusWithError(
                info,
                status,
                downloadInfo,
                errorData.errorCode,
                errorData.errorMsg,
                failedException?.errorCode,
                failedException?.errorMessage
            )
        } else {
            fillStatus(info, status, downloadInfo)
        }
        return info
    }

    fun setSpeedLimit(context: Context?, id: Int, throttleNetSpeed: Long) {
        if (context == null) {
            Timber.e("DownloadHelper: setThrottleNetSpeed failed, context is null")
            return
        }
        Downloader.getInstance(context).setThrottleNetSpeed(id, throttleNetSpeed)
    }

    /**
     * Recomputes the id instead of storing it, using the same key and resolved path as download.
     * When url is not a stored key, the path is resolved from a null file path. Returns 0 on
     * failure, which every caller treats as invalid.
     */
    private fun findDownloadId(url: String): Int {
        val request = taskMap[url]
        val ctx = appContext
            ?: request?.configInfo?.context?.applicationContext
        appContext = ctx

        if (ctx == null) {
            Timber.e("DownloadHelper: getId failed, context is null")
            return 0
        }

        val filePath = DownloadModuleUtils.resolveSavePath(ctx, request?.configInfo?.filePath)
        if (TextUtils.isEmpty(filePath)) {
            Timber.e("DownloadHelper: getId failed, filePath is empty")
            // Both arguments may be null here; with no listener, the failure is only logged.
            reportMissingPath(request?.configInfo, request?.callback)
            return 0
        }

        return Downloader.getInstance(ctx).getDownloadId(url, filePath)
    }

    /**
     * Builds the failure that the downloader never produces: status 3, code 1100 and the no-path
     * message. The URL fields are copied from the config when one exists, and filePath is the raw
     * config value.
     */
    private fun reportMissingPath(config: DownloadConfig?, listener: IDownloadListener?) {
        val info = DownloadStatusInfo().apply {
            status = 3
            errorCode = 1100
            errorMsg = DownloadConstants.ERROR_NO_FILE_PATH
            config?.let {
                url = it.url
                fileName = it.fileName
                filePath = it.filePath
                currentUrl = it.url
            }
        }
        listener?.onFailed(info)
    }

    /**
     * With no error, the codes are null and both messages are empty strings rather than null.
     */
    private fun fillStatus(info: DownloadStatusInfo, status: Int, entity: DownloadInfo?) {
        fillStatusWithError(info, status, entity, null, "", null, "")
    }

    private fun fillStatusWithError(
        info: DownloadStatusInfo,
        status: Int,
        entity: DownloadInfo?,
        errorCode: Int?,
        errorMsg: String?,
        realErrorCode: Int?,
        realErrorMsg: String?
    ) {
        info.status = status
        // Fields are overwritten in place; with a null entity, only status and error fields
        // change.
        entity?.let {
            info.url = it.url
            info.currentUrl = it.connectionUrl
            info.filePath = it.savePath
            info.fileName = it.name
            info.downloadedSize = it.curBytes
            info.totalSize = it.totalBytes
            // Progress is the downloaded fraction: 250 of 1000 bytes gives 0.25. With a total of
            // 0, the previous progress value stays unchanged.
            if (it.totalBytes != 0L) {
                info.progress = (it.curBytes * 1.0 / it.totalBytes).toFloat()
            }
        }
        info.errorCode = errorCode
        info.errorMsg = errorMsg
        info.extraErrorCode = realErrorCode
        info.extraErrorMsg = realErrorMsg
    }

    // Maps the downloader's error codes to the SDK's error codes and messages
    private fun mapError(e: BaseException?): ErrorData {
        // Lookup order: the error-code table, then the HTTP status for DownloadHttpException, then
        // the network-error check, then 9999. A null exception also gives 9999.
        if (e == null) {
            return ErrorData(9999, "error_unknown")
        }

        // Several downloader codes can share one SDK code; for example, 1022, 1041 and 1042 all
        // become 3299.
        val errorData = when (e.errorCode) {
            1001,
            1028,
            1029,
            1035,
            1037,
            1063 -> ErrorData(1999, "error_unknown_local_io")
            1005 -> ErrorData(1104, "error_temp_file_not_exist")
            1006 -> ErrorData(1001, "error_insufficient_space")
            1011 -> ErrorData(3100, "error_https_data")
            1013 -> ErrorData(3002, "error_only_wifi")
            1019 -> ErrorData(3000, "error_no_access_network_permission")
            1022,
            1041,
            1042 -> ErrorData(3299, "error_unknown_network_connection")
            1023,
            1048 -> ErrorData(3200, "error_network_time_out")
            1026,
            1043,
            1045,
            1046,
            1066 -> ErrorData(2999, "error_unknown_local_except_io")
            1027 -> ErrorData(2003, "error_cur_bytes_not_equals_total_bytes")
            1030 -> ErrorData(1102, "error_save_path_create_failed")
            1031 -> ErrorData(1101, "error_illegal_save_path")
            1034 -> ErrorData(2001, "error_md5_invalid")
            1036 -> ErrorData(1103, "error_temp_file_create_failed")
            1038 -> ErrorData(1105, "error_temp_file_to_target_file_failed")
            1044 -> ErrorData(2002, "error_total_bytes_zero")
            1047 -> ErrorData(4403, "error_http_403")
            1049 -> ErrorData(3001, "error_network_not_available")
            1050 -> ErrorData(1000, "error_no_storage_permission")
            1052 -> ErrorData(1002, "error_get_available_space")
            1053 -> ErrorData(1106, "error_target_dir_mkdir_failed")
            1055 -> ErrorData(3210, "error_unknown_host")
            1061 -> ErrorData(3220, "error_protocol")
            1062 -> ErrorData(3003, "error_url_invalid")
            1070 -> ErrorData(2000, "error_pre_check_file_length_failed")
            else -> null
        }

        errorData?.let { return it }

        // Reached only for codes missing from the table. A DownloadHttpException with status 404
        // gives 4404, while code 1047 gives 4403 whatever the exception class.
        if (e is DownloadHttpException) {
            return when (e.httpStatusCode) {
                401 -> ErrorData(4401, "error_http_401")
                404 -> ErrorData(4404, "error_http_404")
                416 -> ErrorData(4416, "error_http_416")
                500 -> ErrorData(4500, "error_http_500")
                else -> ErrorData(4999, "error_unknown_http")
            }
        }

        // Errors that fit no earlier case are split into general network (3999) and unknown
        // (9999).
        return if (DownloadUtils.isNetworkError(e)) {
            ErrorData(3999, "error_unknown_network")
        } else {
            ErrorData(9999, "error_unknown")
        }
    }

    /**
     * Each instance reuses one statusInfo for every callback, so the caller always receives the
     * same object and fields persist between events. For example, error codes set on a failure
     * remain until the next fillStatus.
     */
    class DownloadListenerImpl(
        private var callback: IDownloadListener?
    ) : AbsDownloadListener() {
        private val statusInfo = DownloadStatusInfo()

        override fun onStart(entity: DownloadInfo) {
            super.onStart(entity)
            fillStatus(statusInfo, 1, entity)
            callback?.onStart(statusInfo)
        }

        /**
         * Updates only status and byte fields and leaves url, name and path as set by onStart.
         */
        override fun onProgress(entity: DownloadInfo) {
            super.onProgress(entity)
            statusInfo.status = 1
            statusInfo.currentUrl = entity.connectionUrl
            statusInfo.downloadedSize = entity.curBytes
            statusInfo.totalSize = entity.totalBytes
            if (entity.totalBytes != 0L) {
                statusInfo.progress = (entity.curBytes * 1.0 / entity.totalBytes).toFloat()
            }
            callback?.onProgress(statusInfo)
        }

        override fun onPause(entity: DownloadInfo?) {
            super.onPause(entity)
            fillStatus(statusInfo, 4, entity)
            callback?.onPause(statusInfo)
        }

        /**
         * A cancel is reported through onDelete with status 5.
         */
        override fun onCanceled(entity: DownloadInfo?) {
            super.onCanceled(entity)
            fillStatus(statusInfo, 5, entity)
            callback?.onDelete(statusInfo)
        }

        override fun onSuccessed(entity: DownloadInfo) {
            super.onSuccessed(entity)
            Timber.tag("DownloadHelper").i("DownloadListenerImpl onSucceed, url = ${entity.url}, " +
                    "curBytes = ${entity.curBytes}, totalBytes = ${entity.totalBytes}")
            fillStatus(statusInfo, 2, entity)
            // Progress is set to MAX_PROGRESS after fillStatus, whatever the byte counts were.
            statusInfo.progress = DownloadConstants.MAX_PROGRESS
            callback?.onSuccess(statusInfo)

            // Reports 0 on success; onFailed reports 1 together with the raw code and message.
            DownloadModuleUtils.reportDownloadStatus(
                0,
                entity.connectionUrl
            )
        }

        override fun onFailed(entity: DownloadInfo, e: BaseException) {
            Timber.tag("DownloadHelper").e("DownloadListenerImpl onFailed, url = ${entity.url}, " +
                    "errorCode = ${e.errorCode}, errorMsg = ${e.errorMessage}, " +
                    "curBytes = ${entity.curBytes}, totalBytes = ${entity.totalBytes}")
            super.onFailed(entity, e)

            DownloadModuleUtils.reportDownloadStatus(
                1,
                entity.connectionUrl,
                e.errorCode,
                e.errorMessage
            )

            // The mapped SDK code goes into the main error fields; the downloader's raw code and
            // message go into the extra fields.
            val errorData = DownloadHelper.mapError(e)
            DownloadHelper.fillStatusWithError(
                statusInfo,
                3,
                entity,
                errorData.errorCode,
                errorData.errorMsg,
                e.errorCode,
                e.errorMessage
            )
            callback?.onFailed(statusInfo)
        }
    }
}
