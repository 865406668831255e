/*
 * Sends three system requests to the backend: saving a push token, fetching the latest app version
 * and saving push-notification send history. Each method switches to Dispatchers.IO, wraps its
 * service call in a RetryableApiCall labelled with the endpoint name, and returns whatever
 * ApiResponseHandler retryableApiCall yields. The methods share no state, so they can be called in
 * any order.
 */
package jp.co.drataro.PMS_DECEM.repository.system

import com.google.gson.JsonElement
import jp.co.drataro.PMS_DECEM.data.request.LatestAppVersionRequest
import jp.co.drataro.PMS_DECEM.data.request.SavePushNotificationSendHistoryRequest
import jp.co.drataro.PMS_DECEM.data.request.SavePushTokenRequest
import jp.co.drataro.PMS_DECEM.network.ApiResponseHandler
import jp.co.drataro.PMS_DECEM.network.HttpClient
import jp.co.drataro.PMS_DECEM.repository.BaseRepository
import jp.co.drataro.PMS_DECEM.repository.RetryableApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class SystemRepositoryImpl : BaseRepository(), SystemRepository {

    override suspend fun postSavePushToken(request: SavePushTokenRequest): ApiResponseHandler<SavePushTokenRequest> =
        coroutineScope {
            withContext(Dispatchers.IO) {
                // The call is passed as a lambda rather than made here, so the request happens
                // only when retryableApiCall invokes it, creating a new service each time.
                val retryableCall =
                    RetryableApiCall({ HttpClient.createService().postSavePushToken(request) }, "postSavePushToken")
                retryableApiCall(retryableCall)
            }
        }

    override suspend fun getLatestVersionRequest(request: LatestAppVersionRequest): ApiResponseHandler<JsonElement> =
        coroutineScope {
            withContext(Dispatchers.IO) {
                val retryableCall =
                    RetryableApiCall({ HttpClient.createService().getLatestAppVersion(request.application, request.osType) }, "getLatestAppVersion")
                retryableApiCall(retryableCall)
            }
        }

    override suspend fun savePushNotificationSendHistory(request: SavePushNotificationSendHistoryRequest): ApiResponseHandler<JsonElement> =
        coroutineScope {
            withContext(Dispatchers.IO) {
                val retryableCall =
                    RetryableApiCall({ HttpClient.createService().savePushNotificationSendHistory(request) }, "savePushNotificationSendHistory")
                retryableApiCall(retryableCall)
            }
        }
}
