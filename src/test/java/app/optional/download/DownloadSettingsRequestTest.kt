/*
 * Checks the settings request on its own and through DownloadModule.init, with TestServer serving
 * settingsReply. Also checks that ApiResponse.isSuccess defers to an installed
 * ChangeQuickRedirect. That redirect is static, so tearDown clears it to keep it out of other
 * tests.
 */
package app.optional.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.meituan.robust.ChangeQuickRedirect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DownloadSettingsRequestTest {
    @get:Rule
    val dir = TemporaryFolder()
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.close()
        ApiResponse.changeQuickRedirect = null
    }

    @Test
    fun settingsComeFromASuccessReplyOnly() {
        server.startModule(context)
        // Upper-case "SUCCESS" still counts as success; the cdn value with its space must come
        // back unchanged.
        server.settingsReply = """{"message":"SUCCESS","data":{"settings":{"max_downloading_task_count":2,"cdn":"http://cdn/a b"},"vid_info":{"v":1}}}"""
        val response = DownloadSettingsRequest().request()
        assertTrue(response.success)
        assertEquals(2, response.settingsData.settings.getInt(DownloadTaskCountSetting.getMaxTaskCountKey()))
        assertEquals("http://cdn/a b", response.settingsData.settings.getString("cdn"))
        assertEquals(1, response.vidInfo.getInt("v"))

        server.settingsReply = """{"message":"error","data":{"settings":{}}}"""
        // A non-success message, and then an unreachable server, both give success false rather
        // than an exception.
        assertFalse(DownloadSettingsRequest().request().success)
        server.close()
        assertFalse(DownloadSettingsRequest().request().success)
    }

    @Test
    fun theTaskCapFromTheSettingsMakesDownloadsWait() {
        // The reply is set before startModule because init reads the settings only once; a cap of
        // 1 allows only one download to run at a time.
        server.settingsReply = """{"message":"success","data":{"settings":{"max_downloading_task_count":1}}}"""
        server.startModule(context)
        val events = CopyOnWriteArrayList<String>()
        val config = { key: String -> DownloadConfig(context, server.url + "/files/$key").apply {
            taskKey = key
            filePath = dir.root.path
            // At 400_000 bytes a second each 200_000-byte file takes about half a second, so the
            // second task is still queued when queried.
            throttleNetSpeed = 400_000
        } }
        DownloadHelper.download(config("first"), Recorder(events))
        DownloadHelper.download(config("second"), Recorder(events))

        // Status 0 means the second task is waiting behind the first.
        assertEquals(0, DownloadHelper.queryByUrl("second")!!.status)
        waitUntil { events.count { it == "onSuccess 2" } == 2 }
        // Starts and successes must strictly alternate: the second task starts only after the
        // first has finished.
        assertEquals(listOf("onStart 1", "onSuccess 2", "onStart 1", "onSuccess 2"),
            events.filter { it.startsWith("onStart") || it.startsWith("onSuccess") })
    }

    @Test
    fun anInstalledPatchDecidesIsSuccess() {
        val response = ApiResponse().apply { message = "success" }
        var supported = false
        // isSupported decides whether the patch is consulted. accessDispatch gives false for this
        // response, so isSuccess is true from the message while unsupported and false once
        // supported.
        ApiResponse.changeQuickRedirect = object : ChangeQuickRedirect {
            override fun isSupported(methodId: String, args: Array<Any?>) = supported
            override fun accessDispatch(methodId: String, self: Any?, args: Array<Any?>) = self !== response
        }
        assertTrue(response.isSuccess())
        supported = true
        assertFalse(response.isSuccess())
    }
}
