/*
 * Holds the integers zero and one as named compile-time constants.
 */
package app.optional.download

/**
 * 下载相关数值常量
 */
object DownloadFlags {
    const val VALUE_ZERO = 0
    const val VALUE_ONE = 1
}
