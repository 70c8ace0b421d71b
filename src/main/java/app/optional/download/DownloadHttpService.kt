/*
 * Implements the downloader library's IDownloadHttpService on top of a Retrofit-style network API.
 * downloadWithConnection builds the request headers, splits the URL into a service prefix and a
 * request URL plus query map, creates the API service and runs the call synchronously. Any step
 * that yields nothing makes it return null instead of throwing. The returned connection holds the
 * call, the response and the body stream together, so cancel, end and the speed limit all act on
 * the call that the stream came from.
 */
package app.optional.download

import android.text.TextUtils
import com.bytedance.common.utility.reflect.Reflect
import com.bytedance.retrofit2.Call
import com.bytedance.ttnet.INetworkApi
import com.bytedance.ttnet.http.RequestContext
import com.ss.android.socialbase.downloader.model.HttpHeader
import com.ss.android.socialbase.downloader.network.AbsDownloadHttpConnection
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection
import com.ss.android.socialbase.downloader.network.IDownloadHttpService
import app.base.NetHeader
import app.base.NetResponse
import app.base.RetrofitServiceFactory
import app.base.StringHelper
import app.base.TypedBody
import app.base.UrlParser
import app.base.UserAgentHelper
import java.io.InputStream

class DownloadHttpService : IDownloadHttpService {

    override fun downloadWithConnection(
        maxBytes: Int, url: String?, extraHeaders: List<HttpHeader>?
    ): IDownloadHttpConnection? {
        // An empty or null URL gives no connection; the caller sees null, the same as for a failed
        // request.
        if (StringHelper.isEmpty(url)) return null

        val headers = ArrayList<NetHeader?>()
        var ua = UserAgentHelper.getUserAgent()
        if (TextUtils.isEmpty(ua)) {
            ua += "User-Agent"
        }
        headers.add(NetHeader("User-Agent", ua))
        var throttleNetSpeed = 0L
        // Every caller header is forwarded; extra_throttle_net_speed is also parsed into the
        // request's speed limit. A non-numeric value makes toLong throw NumberFormatException out
        // of this method.
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            for (httpHeader in extraHeaders) {
                if ("extra_throttle_net_speed" == httpHeader.name) {
                    if (httpHeader.value != null) {
                        throttleNetSpeed = httpHeader.value.toLong()
                    }
                }
                headers.add(NetHeader(httpHeader.name, httpHeader.value))
            }
        }
        // identity asks the server for no content coding, so the bytes read from the stream are
        // the file's bytes as stored.
        headers.add(NetHeader("Accept-Encoding", "identity"))
        val map: MutableMap<String, String?> = LinkedHashMap()
        // The first value is used as the service base and the second as the request URL; map
        // collects the parameters passed with it to downloadFile.
        val parsePair = UrlParser.parseUrl(
            url, map
        )
        val servicePrefix = parsePair.first
        val realUrl = parsePair.second
        // Returns null if no service can be created for the prefix.
        val downloadNetworkApi =
            RetrofitServiceFactory.createService(
                servicePrefix, INetworkApi::class.java
            ) ?: return null
        val requestContext = RequestContext()
        requestContext.throttle_net_speed = throttleNetSpeed
        val downloadCall: Call<TypedBody>? = downloadNetworkApi.downloadFile(
            false, maxBytes, realUrl, map, headers, requestContext
        )
        if (downloadCall == null) return null

        // An exception from execute is only printed, so a failed request ends as null here, like a
        // missing response.
        var response: NetResponse<TypedBody>? = null
        try {
            response = downloadCall.execute()
        } catch (e: Exception) {
           e.printStackTrace()
        }
        if (response == null) return null
        val body = response.body()
        // A response without a body falls through to the final return null.
        if (body != null) {
            val inputStream = body.`in`()
            return object : AbsDownloadHttpConnection() {
                override fun getInputStream(): InputStream {
                    return inputStream
                }
                override fun getResponseHeaderField(name: String): String? {
                    // Header lookup ignores case, as in findHeaderValue.
                    return findHeaderValue(response.headers(), name)
                }
                override fun getResponseCode(): Int {
                    return response.code()
                }
                override fun setThrottleNetSpeedWhenRunning(speed: Long) {
                    // Called by reflection with a primitive long parameter, so the call's runtime
                    // class must have a setThrottleNetSpeed(long) method or Reflect fails.
                    Reflect.on(downloadCall).call(
                        "setThrottleNetSpeed", arrayOf(java.lang.Long.TYPE), arrayOf(speed)
                    )
                }
                override fun cancel() {
                    try {
                        downloadCall.cancel()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // Cancels the call only if it is still active, then closes the stream. Each step
                // has its own try, so a failure in the first does not stop the second.
                override fun end() {
                    try {
                        if (!downloadCall.isCanceled) downloadCall.cancel()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    try {
                        inputStream?.close()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return null
    }


    /**
     * Returns the value of the first header whose name matches ignoring case, so "content-length"
     * finds "Content-Length". Returns null for a null list, an empty name or no match.
     */
    private fun findHeaderValue(responseHeaders: List<NetHeader?>?, name: String?): String? {
        if (responseHeaders != null && !name.isNullOrEmpty()) {
            for (header in responseHeaders) {
                if (name.equals(header?.getName(), ignoreCase = true)) {
                    return header?.getValue()
                }
            }
        }
        return null
    }
}
