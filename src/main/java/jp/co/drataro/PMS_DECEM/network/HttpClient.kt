package jp.co.drataro.PMS_DECEM.network

import jp.co.drataro.PMS_DECEM.MyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpClient {
    /**
     * The API at MyApplication.baseUrl as it is at this call.
     */
    fun createService(): ApiService {
        return Retrofit.Builder()
            .baseUrl(MyApplication.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
