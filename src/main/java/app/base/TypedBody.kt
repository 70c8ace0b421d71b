package app.base

import java.io.InputStream

/**
 * A response body handed on as a stream instead of being converted.
 */
class TypedBody(private val stream: InputStream) {
    /**
     * Returns the same stream each time, so its bytes can be read once.
     */
    fun `in`(): InputStream = stream
}
