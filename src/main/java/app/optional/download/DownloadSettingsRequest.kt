/*
 * Implements the settings library's RequestService by fetching settings from the server through
 * SettingsApi and turning the ApiResponse into a settings Response. request runs the call
 * synchronously and swallows exceptions. A missing or unsuccessful body gives a Response with
 * success false, while a successful body whose data is null throws NullPointerException. The
 * settings and vidInfo parts are turned back into JSONObject through Gson.
 */
package app.optional.download

import com.bytedance.news.common.settings.api.RequestService
import com.bytedance.news.common.settings.api.Response
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class DownloadSettingsRequest : RequestService {
    companion object {
        private const val GSDK_TAG = "gsdk"
    }

    override fun request(): Response {
        // The !! throws if no IRetrofitService is registered with ModuleManager.
        val call = ModuleManager.getService(IRetrofitService::class.java)!!
            .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
            .create(SettingsApi::class.java)
            .fetchSettings(true, GSDK_TAG)

        var apiResponse: ApiResponse? = null
        try {
            apiResponse = call.execute().body()
        } catch (e : Exception) {
            e.printStackTrace()
        }


        if (apiResponse?.isSuccess() == true) {
            val data = parseSettingsResponse(apiResponse)
            if (data != null) {
                return data
            } else {
                // Thrown only when the body reports success but has no data.
                throw NullPointerException()
            }
        } else {
            val response = Response()
            response.success = false
            return response
        }
    }
    /**
     * 解析 settings 接口 json 数据，json 有嵌套
     */
    private fun parseSettingsResponse(response: ApiResponse): Response? {
        val data = response.data
        if (data != null) {
            val result = Response()
            try {
                // Missing settings or vidInfo become empty JSON objects. If a JSONException
                // occurs, the partly filled result is still returned.
                var settingsJson: JSONObject? = JSONObject()
                if (data.settings != null) {
                    settingsJson = JSONObject(Gson().toJson(data.settings))
                }
                result.success = response.isSuccess()
                result.settingsData = SettingsData(settingsJson, null)
                var vidInfo: JSONObject? = JSONObject()
                if (data.vidInfo != null) {
                    vidInfo = JSONObject(Gson().toJson(data.vidInfo))
                }
                result.vidInfo = vidInfo
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result
        } else {
            return null
        }
    }
}
