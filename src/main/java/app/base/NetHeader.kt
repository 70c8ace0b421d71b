package app.base

/**
 * One HTTP header, of a request or of a response.
 */
class NetHeader(private val name: String?, private val value: String?) {
    /**
     * Either part may be null; nothing here checks them.
     */
    fun getName(): String? = name
    fun getValue(): String? = value
}
