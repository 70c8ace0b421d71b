/*
 * Models a Gson-deserialized reply: the message field decides success, and data carries untyped
 * settings and vid_info payloads. Each class holds a static patch hook, and isSuccess asks
 * PatchProxy before its own check.
 */
package app.optional.download

import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class ApiResponse {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    @SerializedName("message")
    var message: String? = null
    @SerializedName("data")
    var data: ResponseData? = null
    fun isSuccess(): Boolean { // hot-patch hook: a loaded patch may replace this method's result
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "590e6654f7674c5676bbad600f98ebd6")
        if (result.isSupported) {
            return result.result as Boolean
        }
        // The match ignores case and fails on null, so "SUCCESS" passes and a missing message
        // fails.
        return "success".equals(message, true)
    }

    class ResponseData {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        @SerializedName("settings")
        var settings: Any? = null
        @SerializedName("vid_info")
        var vidInfo: Any? = null
    }
}
