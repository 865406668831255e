/*
 * Declares the suspending server calls for saving a push token, recording a push notification
 * send, and asking for the latest app version, each returning its result inside
 * ApiResponseHandler.
 */
package jp.co.drataro.PMS_DECEM.repository.system

import com.google.gson.JsonElement

import jp.co.drataro.PMS_DECEM.data.request.LatestAppVersionRequest
import jp.co.drataro.PMS_DECEM.data.request.SavePushNotificationSendHistoryRequest
import jp.co.drataro.PMS_DECEM.data.request.SavePushTokenRequest
import jp.co.drataro.PMS_DECEM.network.ApiResponseHandler

interface SystemRepository {

    /**
     * Unlike the two calls below, which return raw JSON, this call's result is typed as the
     * request class itself.
     */
    suspend fun postSavePushToken(request: SavePushTokenRequest): ApiResponseHandler<SavePushTokenRequest>
    suspend fun savePushNotificationSendHistory(request: SavePushNotificationSendHistoryRequest): ApiResponseHandler<JsonElement>
    suspend fun getLatestVersionRequest(request: LatestAppVersionRequest): ApiResponseHandler<JsonElement>
}
