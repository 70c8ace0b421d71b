package app.optional.download

import android.content.Context
import android.os.Looper
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.network.RetrofitService
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.random.Random

/**
 * A loopback server for the tests: the SDK settings at /service/settings/v3/, the payload at any
 * path under /files/ (with Range), 404 elsewhere.
 */
class TestServer(var settingsReply: String = """{"message":"success","data":{"settings":{}}}""") : Closeable {
    /**
     * Seeded, so every run serves the same 200,000 bytes.
     */
    val payload = Random(7).nextBytes(200_000)
    /**
     * Lower-case hex of 32 characters, the form md5Value accepts in the tests.
     */
    val md5: String = MessageDigest.getInstance("MD5").digest(payload).joinToString("") { "%02x".format(it) }
    /** The Range header of each file request, null where there was none. */
    val ranges = CopyOnWriteArrayList<String?>()
    /**
     * Port 0 takes a free port; a backlog of 0 uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        // A thread per request, so a throttled download does not hold up the settings request or a
        // second download.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { handle(it) }
        server.start()
    }

    /** What the host does: hands the module its network service and the server, then starts it. */
    fun startModule(context: Context) {
        ModuleManager.registerService(IRetrofitService::class.java, RetrofitService())
        // Set before init, so the settings request of init comes to this server.
        ChannelConstants.GSDK_SERVER_URL = url
        DownloadModule.init(context)
    }

    private fun handle(exchange: HttpExchange) = try {
        val path = exchange.requestURI.path
        if (path == "/service/settings/v3/") {
            send(exchange, 200, settingsReply.toByteArray())
        } else if (path.startsWith("/files/")) {
            val range = exchange.requestHeaders.getFirst("Range")
            ranges += range
            // Only the open form bytes=N- is read; e.g. "bytes=120000-" sends the last 80,000
            // bytes with 206.
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            send(exchange, if (from > 0) 206 else 200, payload.copyOfRange(from, payload.size))
        } else {
            send(exchange, 404, ByteArray(0))
        }
    } catch (e: IOException) {
        // the client went away: a pause or a delete
    } finally {
        // The exchange is closed even after a failed write, which frees the connection.
        exchange.close()
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray) {
        // -1 tells HttpServer there is no body; 0 would mean a chunked body of any length.
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)
}

/** Records each callback as "name status"; info is the last one handed over. */
class Recorder(val events: MutableList<String> = CopyOnWriteArrayList()) : IDownloadListener {
    var info: DownloadStatusInfo? = null
    /**
     * True once either final callback has arrived, even if other callbacks follow it.
     */
    val done get() = events.any { it.startsWith("onSuccess") || it.startsWith("onFailed") }

    private fun add(name: String, info: DownloadStatusInfo) {
        // Only the status is kept per event, e.g. "onProgress 1".
        events += "$name ${info.status}"
        this.info = info
    }

    override fun onStart(info: DownloadStatusInfo) = add("onStart", info)
    override fun onProgress(info: DownloadStatusInfo) = add("onProgress", info)
    override fun onPause(info: DownloadStatusInfo) = add("onPause", info)
    override fun onDelete(info: DownloadStatusInfo) = add("onDelete", info)
    override fun onSuccess(info: DownloadStatusInfo) = add("onSuccess", info)
    override fun onFailed(info: DownloadStatusInfo) = add("onFailed", info)
}

/** Runs the main looper, where the callbacks come, until [condition] holds. */
fun waitUntil(condition: () -> Boolean) {
    // After 30 s the check below throws IllegalStateException("timed out").
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        // Robolectric runs the main looper only when it is idled, so without this no callback
        // arrives.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
