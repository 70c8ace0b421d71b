package app.base

import com.bytedance.retrofit2.Retrofit

object RetrofitServiceFactory {
    /**
     * An implementation of the annotated [service] interface whose calls go to [baseUrl].
     */
    fun <T> createService(baseUrl: String?, service: Class<T>): T? {
        // A null or empty base url gives null, not a service.
        if (StringHelper.isEmpty(baseUrl)) return null
        return Retrofit(baseUrl).create(service)
    }
}
