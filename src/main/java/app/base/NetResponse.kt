package app.base

/**
 * A finished HTTP exchange: status code, response headers and the converted body.
 */
class NetResponse<T>(private val code: Int, private val headers: List<NetHeader?>?, private val body: T?) {
    /**
     * Any code, success or error, may come with a null body.
     */
    fun code(): Int = code
    fun headers(): List<NetHeader?>? = headers
    fun body(): T? = body
}
