package app.optional.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTaskImplTest {
    @get:Rule
    val dir = TemporaryFolder()
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = server.startModule(context)

    @After
    fun tearDown() = server.close()

    private fun task(path: String) = DownloadModule.createDownloadTask(
        DownloadConfig(context, server.url + path).apply { filePath = dir.root.path; throttleNetSpeed = 200_000 })

    @Test
    fun aTaskDownloadsPausesResumesAndDeletes() {
        val task = task("/files/a.bin")
        val recorder = Recorder()
        task.subscribe(recorder)
        task.start()
        waitUntil { "onProgress 1" in recorder.events }
        task.pause()
        waitUntil { "onPause 4" in recorder.events }
        assertEquals(4, task.queryDownloadInfo()!!.status)

        task.setThrottleNetSpeed(0)
        task.start()
        waitUntil { recorder.done }
        val info = task.queryDownloadInfo()!!
        assertEquals(listOf(2, 1f), listOf(info.status, info.progress))
        assertArrayEquals(server.payload, File(dir.root, "a.bin").readBytes())

        task.unSubscribe()
        task.delete(true)
        waitUntil { dir.root.list()!!.isEmpty() }
        assertEquals("onSuccess 2", recorder.events.last())
    }

    @Test
    fun aFailedTaskReportsBothErrors() {
        val task = task("/missing.bin")
        val recorder = Recorder()
        task.subscribe(recorder)
        task.start()
        waitUntil { recorder.done }

        val info = task.queryDownloadInfo()!!
        assertEquals(listOf(3, 4404, "error_http_404", 1004), listOf(info.status, info.errorCode, info.errorMsg, info.extraErrorCode))
    }
}
