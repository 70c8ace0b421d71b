/*
 * Treats null and zero-length text alike as empty.
 */
package app.base

object StringHelper {
    fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()
}
