/*
 * Declares the Retrofit endpoints as suspend functions that return the raw Response around an
 * AppResponse envelope, so each call fits RetryableApiCall.request and can be run through
 * BaseRepository.retryableApiCall.
 */
package jp.co.drataro.PMS_DECEM.network

import com.google.gson.JsonElement

import jp.co.drataro.PMS_DECEM.data.request.SavePushNotificationSendHistoryRequest
import jp.co.drataro.PMS_DECEM.data.request.SavePushTokenRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths start with "/", so Retrofit resolves them from the host root of the base URL.
 */
interface ApiService {

    /**
     * アプリバージョンメッセージ取得
     */
    @GET("/common/service/getLatestAppVersion")
    suspend fun getLatestAppVersion(
        @Query("application") application: Int,
        @Query("osType") osType: Int,
    ): Response<AppResponse<JsonElement>>

    /**
     *  プッシュ通知を受け取るためのトークンをサーバーに保存
     */
    @POST("/push/mobile/savePushToken")
    suspend fun postSavePushToken(
        @Body savePushTokenRequest: SavePushTokenRequest
    ): Response<AppResponse<SavePushTokenRequest>>

    /**
     * JsonElement as the content type leaves the reply content unparsed for the caller.
     */
    @POST("/push/mobile/savePushNotificationSendHistory")
    suspend fun savePushNotificationSendHistory(
        @Body savePushNotificationSendHistoryRequest: SavePushNotificationSendHistoryRequest
    ): Response<AppResponse<JsonElement>>

}
