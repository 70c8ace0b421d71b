/*
 * Drives DownloadHelper and task handles against a TestServer started for each test, saving into a
 * fresh temporary folder. Each test starts downloads, then runs the main looper through waitUntil
 * until a Recorder shows the awaited event. Events read "callback status", so "onProgress 1" is
 * progress while downloading and "onSuccess 2" is success, by DownloadData's codes. A throttle of
 * 200_000 bytes a second against the 200_000-byte payload keeps a transfer running for about a
 * second, long enough to pause, delete or query it mid-way.
 */
package app.optional.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.IDownloadTask
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DownloadHelperTest {
    @get:Rule
    val dir = TemporaryFolder()
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each test gets a new server on a new port and runs DownloadModule.init again, so server.url
     * differs between tests.
     */
    @Before
    fun setUp() = server.startModule(context)

    @After
    fun tearDown() = server.close()

    private fun config(url: String = server.url + "/files/a.bin") =
        DownloadConfig(context, url).apply { filePath = dir.root.path }

    private fun download(config: DownloadConfig) = Recorder().also { DownloadHelper.download(config, it) }

    /** A task handle made by the start class, subscribed and started. */
    private fun startTask(path: String): Pair<IDownloadTask, Recorder> {
        // 200_000 bytes a second spreads the 200_000-byte payload over about a second, so a pause
        // can land while the transfer runs.
        val task = DownloadModule.createDownloadTask(config(server.url + path).apply { throttleNetSpeed = 200_000 })
        val recorder = Recorder()
        task.subscribe(recorder)
        task.start()
        return task to recorder
    }

    @Test
    fun downloadSavesTheFileNamedByTheUrl() {
        // The server's own md5 makes the check pass; with no fileName set, the file takes the
        // url's last segment, a.bin.
        val recorder = download(config().apply { md5Value = server.md5 })
        waitUntil { recorder.done }

        // distinct() folds the many onProgress calls into one, so the list fixes only the order
        // start, progress, success.
        assertEquals(listOf("onStart 1", "onProgress 1", "onSuccess 2"), recorder.events.distinct())
        assertEquals(1f, recorder.info!!.progress)
        assertArrayEquals(server.payload, File(dir.root, "a.bin").readBytes())
    }

    @Test
    fun aFailingUrlFallsBackToTheBackupUrls() {
        // /missing answers 404, so the task must go on to the urlList entry; fileName replaces the
        // name taken from the url.
        val recorder = download(config(server.url + "/missing").apply {
            urlList = listOf(server.url + "/files/b.bin")
            fileName = "saved.bin"
        })
        waitUntil { recorder.done }

        assertEquals("onSuccess 2", recorder.events.last())
        // currentUrl names the url that finally served the file, here the backup.
        assertEquals(server.url + "/files/b.bin", recorder.info!!.currentUrl)
        assertArrayEquals(server.payload, File(dir.root, "saved.bin").readBytes())
    }

    @Test
    fun failuresCarryTheSdkAndTheDownloaderErrors() {
        // Binding port 0 and closing the socket at once gives a port that most likely has no
        // listener, so the connection fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Each config maps to its expected errorCode, errorMsg and extraErrorCode: an HTTP 404, a
        // wrong md5 of 32 zeros, and a refused connection.
        val cases = mapOf(
            config(server.url + "/missing.bin") to listOf(4404, "error_http_404", 1004),
            config().apply { md5Value = "0".repeat(32) } to listOf(2001, "error_md5_invalid", 1034),
            config("http://127.0.0.1:$closedPort/c.bin") to listOf(3999, "error_unknown_network", 1060)
        )
        for ((config, expected) in cases) {
            val recorder = download(config)
            waitUntil { recorder.done }
            val info = recorder.info!!
            assertEquals("onFailed 3", recorder.events.last())
            assertEquals(expected, listOf(info.errorCode, info.errorMsg, info.extraErrorCode))
        }
    }

    @Test
    fun pauseAndResumeByTaskKeyGoOnFromTheBytesOnDisk() {
        // The taskKey replaces the url as the task's key in createDownloadTask. That is why
        // queryByUrl with the url finds nothing below, and why pause and resume take "key".
        val recorder = download(config().apply { taskKey = "key"; throttleNetSpeed = 200_000 })
        waitUntil { "onProgress 1" in recorder.events }

        assertNull(DownloadHelper.queryByUrl(server.url + "/files/a.bin"))
        DownloadHelper.pauseByUrl("key")
        waitUntil { "onPause 4" in recorder.events }
        DownloadHelper.resumeByUrl("key")
        waitUntil { recorder.done }

        assertEquals("onSuccess 2", recorder.events.last())
        // The resumed request must send an open-ended Range past byte 0, such as "bytes=50000-".
        // TestServer answers it with 206 and the payload from that byte on.
        assertTrue(server.ranges.last()!!.matches(Regex("bytes=[1-9][0-9]*-")))
        assertArrayEquals(server.payload, File(dir.root, "a.bin").readBytes())
    }

    @Test
    fun deleteStopsTheTaskAndRemovesItsFiles() {
        val recorder = download(config().apply { taskKey = "key"; throttleNetSpeed = 200_000 })
        waitUntil { "onProgress 1" in recorder.events }

        DownloadHelper.deleteByUrl("key")
        waitUntil { "onDelete 5" in recorder.events }

        // The folder must be empty, not just missing a.bin, so nothing the download wrote may
        // remain.
        assertEquals(emptyList<String>(), dir.root.list()!!.toList())
        assertNull(DownloadHelper.queryByUrl("key"))
    }

    @Test
    fun queryReportsTheTaskByItsKey() {
        assertNull(DownloadHelper.queryByUrl("never downloaded"))
        val url = server.url + "/files/a.bin"
        val recorder = download(config(url).apply { throttleNetSpeed = 200_000 })
        waitUntil { "onProgress 1" in recorder.events }

        // Mid-transfer the status is 1; at the end all 200_000 bytes are counted, and the name is
        // the one taken from the url.
        assertEquals(1, DownloadHelper.queryByUrl(url)!!.status)
        waitUntil { recorder.done }
        assertEquals(DownloadData(url, 2, "a.bin", 200_000, 200_000), DownloadHelper.queryByUrl(url))
    }

    @Test
    fun speedLimitsHoldTheTransferBack() {
        val start = System.currentTimeMillis()
        // "a" moves its 200_000 bytes at 200_000 a second, so about 1 s. "b" is cut to 100_000 a
        // second right after it starts, so about 2 s; the thresholds below leave slack under both.
        val fromStart = download(config().apply { taskKey = "a"; throttleNetSpeed = 200_000 })
        val changed = download(config().apply { taskKey = "b"; fileName = "b.bin"; throttleNetSpeed = 10_000_000 })
        DownloadHelper.setSpeedLimitByUrl("b", 100_000)

        waitUntil { fromStart.done }
        assertTrue(System.currentTimeMillis() - start >= 800)
        waitUntil { changed.done }
        assertTrue(System.currentTimeMillis() - start >= 1500)
        assertEquals("onSuccess 2", changed.events.last())
    }

    @Test
    fun aTaskDownloadsPausesResumesAndDeletes() {
        val (task, recorder) = startTask("/files/a.bin")
        waitUntil { "onProgress 1" in recorder.events }
        task.pause()
        waitUntil { "onPause 4" in recorder.events }
        // queryDownloadInfo shows the pause as status 4.
        assertEquals(4, task.queryDownloadInfo()!!.status)

        // A speed of 0 lifts the limit, so the resumed transfer finishes at full speed.
        task.setThrottleNetSpeed(0)
        task.start()
        waitUntil { recorder.done }
        val info = task.queryDownloadInfo()!!
        assertEquals(listOf(2, 1f), listOf(info.status, info.progress))
        assertArrayEquals(server.payload, File(dir.root, "a.bin").readBytes())

        // Unsubscribing first keeps onDelete from reaching the recorder, which the last assertion
        // checks.
        task.unSubscribe()
        task.delete(true)
        // The wait is on the folder, not on a callback, because the recorder is no longer
        // subscribed.
        waitUntil { dir.root.list()!!.isEmpty() }
        assertEquals("onSuccess 2", recorder.events.last())
    }

    @Test
    fun aFailedTaskReportsBothErrors() {
        val (task, recorder) = startTask("/missing.bin")
        waitUntil { recorder.done }

        val info = task.queryDownloadInfo()!!
        // A task handle reports the same 404 mapping as the listener does in
        // failuresCarryTheSdkAndTheDownloaderErrors.
        assertEquals(listOf(3, 4404, "error_http_404", 1004), listOf(info.status, info.errorCode, info.errorMsg, info.extraErrorCode))
    }
}
