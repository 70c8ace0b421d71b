package app.base

import android.net.Uri

object UrlParser {
    /**
     * Splits [url] into its scheme and authority ("https://host:port") and its path, and puts its
     * query parameters into [params].
     */
    fun parseUrl(url: String?, params: MutableMap<String, String?>): Pair<String, String> {
        val uri = Uri.parse(url)
        // A repeated parameter keeps only its first value, and keys already in params are
        // overwritten.
        for (name in uri.queryParameterNames) {
            params[name] = uri.getQueryParameter(name)
        }
        val path = uri.encodedPath
        return Pair("${uri.scheme}://${uri.encodedAuthority}", if (path.isNullOrEmpty()) "/" else path)
    }
}
