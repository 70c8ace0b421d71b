/*
 * Central constants for the download module: the log tag, the default download folder name,
 * progress bounds, string error codes grouped into local, network and HTTP errors, retry numbers,
 * and the keys of the monitor event. In the code shown, DIR_NAME names the subfolder that
 * DownloadModuleUtils.getDownloadDir creates under the app's external files directory, and TAG
 * marks its log lines. EVENT_DOWNLOAD_STATUS_ALL and the KEY_* names make up the payload sent by
 * reportDownloadStatus. The error codes are plain strings, so they are compared by value.
 */
package app.optional.download

/**
 * 下载模块相关常量
 */
object DownloadConstants {
    // ---- 通用 ----
    const val TAG = "Download_Module" // 日志 tag
    const val DIR_NAME = "download" // 默认下载目录名
    const val KEY_FILE_NAME = "file_name"
    /**
     * Progress is a fraction from MIN_PROGRESS to MAX_PROGRESS, so half done is 0.5f, not 50.
     */
    const val MIN_PROGRESS = 0f
    const val MAX_PROGRESS = 1f
    const val PROGRESS_INTERVAL_MS = 1000

    // ---- 错误码 字符串 ----
    //--------------------------------Local errors
    /**
     * 没有存储权限
     */
    const val ERROR_NO_STORAGE_PERMISSION = "error_no_storage_permission"

    /**
     * 存储空间不足
     */
    const val ERROR_INSUFFICIENT_SPACE = "error_insufficient_space"
    /**
     * 无法获取可用存储剩余空间
     */
    const val ERROR_GET_AVAILABLE_SPACE = "error_get_available_space"

    /**
     * 没有文件写入路径
     */
    const val ERROR_NO_FILE_PATH = "error_no_file_path"

    /**
     * 非法的存储路径
     */
    const val ERROR_ILLEGAL_SAVE_PATH = "error_illegal_save_path"
    /**
     * Creating the save directory failed.
     */
    const val ERROR_SAVE_PATH_CREATE_FAILED = "error_save_path_create_failed"
    /**
     * 创建tmp文件失败
     */
    const val ERROR_TEMP_FILE_CREATE_FAILED = "error_temp_file_create_failed"

    /**
     * tmp文件不存在
     */
    const val ERROR_TEMP_FILE_NOT_EXIST = "error_temp_file_not_exist"

    /**
     * tmp文件转target文件失败
     */
    const val ERROR_TEMP_FILE_TO_TARGET_FILE_FAILED = "error_temp_file_to_target_file_failed"

    /**
     * The target file's parent directory could not be made with mkdir.
     */
    const val ERROR_TARGET_DIR_MKDIR_FAILED = "error_target_dir_mkdir_failed"

    /**
     * 未知磁盘异常
     */
    const val ERROR_UNKNOWN_LOCAL_IO = "error_unknown_local_io"

    /**
     * 下载前预读取文件写入失败
     */
    const val ERROR_PRE_CHECK_FILE_LENGTH_FAILED = "error_pre_check_file_length_failed"

    /**
     * md5校验失败
     */
    const val ERROR_MD5_INVALID = "error_md5_invalid"

    /**
     * 文件总长度为0
     */
    const val ERROR_TOTAL_BYTES_ZERO = "error_total_bytes_zero"

    /**
     * 当前下载长度与文件长度不匹配
     */
    const val ERROR_CUR_BYTES_NOT_EQUALS_TOTAL_BYTES = "error_cur_bytes_not_equals_total_bytes"

    /**
     * 其他未知本地异常
     */
    const val ERROR_UNKNOWN_LOCAL_EXCEPT_IO = "error_unknown_local_except_io"


    //--------------------------------Network errors
    const val ERROR_NO_ACCESS_NETWORK_PERMISSION = "error_no_access_network_permission"

    /**
     * 网络不可用
     */
    const val ERROR_NETWORK_NOT_AVAILABLE = "error_network_not_available"

    /**
     * 仅wifi下载
     */
    const val ERROR_ONLY_WIFI = "error_only_wifi"

    /**
     * url无效
     */
    const val ERROR_URL_INVALID = "error_url_invalid"

    /**
     * https相关证书之类的异常
     */
    const val ERROR_HTTPS_DATA = "error_https_data"

    /**
     * Network errors that have their own codes: timeout, unknown host, protocol errors, other
     * connection errors, and ERROR_UNKNOWN_NETWORK for the rest.
     */
    const val ERROR_NETWORK_TIME_OUT = "error_network_time_out"

    const val ERROR_UNKNOWN_HOST = "error_unknown_host"

    /**
     * 一般为http协议错误
     */
    const val ERROR_PROTOCOL = "error_protocol"

    const val ERROR_UNKNOWN_NETWORK_CONNECTION = "error_unknown_network_connection"

    const val ERROR_UNKNOWN_NETWORK = "error_unknown_network"

    /**
     * Only these HTTP statuses get their own code; any other status falls under
     * ERROR_UNKNOWN_HTTP.
     */
    const val ERROR_HTTP_401 = "error_http_401"
    const val ERROR_HTTP_403 = "error_http_403"
    const val ERROR_HTTP_404 = "error_http_404"
    const val ERROR_HTTP_416 = "error_http_416"
    const val ERROR_HTTP_500 = "error_http_500"
    /**
     * 其他未能解析到的http错误
     */
    const val ERROR_UNKNOWN_HTTP = "error_unknown_http"


    //--------------------------------
    /**
     * 未知错误(一切未命名的错误)
     */
    const val ERROR_UNKNOWN = "error_unknown"

    const val MAX_RETRY_TIMES = 20
    const val RETRY_BACKOFF_STEP = 5
    const val RETRY_BATCH_SIZE = 3

    // ---- 监控事件相关 ----
    const val EVENT_DOWNLOAD_STATUS_ALL = "gsdk_download_status_all"
    /**
     * Key names inside the monitor event payload built in DownloadModuleUtils.reportDownloadStatus.
     */
    const val KEY_STATUS = "status"
    /**
     * In reportDownloadStatus, KEY_EXTRA holds a nested object with url and sdk_open_id, plus
     * error_code and error_msg when the status is 1.
     */
    const val KEY_EXTRA = "extra"
    const val KEY_URL = "url"
    const val KEY_SDK_OPEN_ID = "sdk_open_id"
    /**
     * error_code and error_msg are written only when the reported status is 1.
     */
    const val KEY_ERROR_CODE = "error_code"
    const val KEY_ERROR_MSG = "error_msg"
}
