package app.optional.download

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query

/**
 * 设置接口
 */
interface SettingsApi {
    /**
     * 获取设置
     * @param callerName 调用方名称
     * @return settings信息
     */
    @GET("/service/settings/v3/")
    fun fetchSettings(
        @AddCommonParam isV3: Boolean,  
        @Query("caller_name") callerName: String?
    ): Call<ApiResponse>
}
