/*
 * Records a push-notification send history entry, attaching the device's last known coordinates
 * when they can be read. getLastLocation checks the fine-location permission and then asks the
 * fused location client for its cached last location. Each outcome (missing permission, null
 * location, failure or success) ends in one call to savePushNotificationSendHistory, which builds
 * and sends the request on an IO coroutine.
 */
package jp.co.drataro.PMS_DECEM.manager

import android.Manifest
import android.app.Activity
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import jp.co.drataro.PMS_DECEM.data.request.SavePushNotificationSendHistoryRequest
import jp.co.drataro.PMS_DECEM.repository.system.SystemRepositoryImpl
import jp.co.drataro.PMS_DECEM.util.Logger
import jp.co.drataro.PMS_DECEM.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocationManager(
    private val activity: Activity
) {

    private companion object {
        private val TAG = "__LOCATION_MANAGER__"
    }

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity)

    fun getLastLocation(pushId: Int){
        if (!Util.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.d(TAG, "Permission Error")
            savePushNotificationSendHistory(pushId)
            return
        }

        // lastLocation can succeed with a null location when no fix is cached; that case falls
        // through the elvis and saves without coordinates.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            location?.let {
                Logger.d(TAG, "${it.latitude}, ${it.longitude}")
                savePushNotificationSendHistory(pushId, it.latitude, it.longitude)
            } ?: savePushNotificationSendHistory(pushId)
        }.addOnFailureListener { exception ->
            Logger.e(TAG, exception.stackTraceToString())
            savePushNotificationSendHistory(pushId)
        }
    }

    private fun savePushNotificationSendHistory(
        pushId: Int,
        latitude: Double? = null,
        longitude: Double? = null
    ) {
        // A new CoroutineScope is created on every call, so the launched job is not bound to the
        // activity's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            // Local device time at second precision, in the pattern year-month-day then
            // hours:minutes:seconds.
            val sendDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            // A missing or non-numeric login id, for example "" or "abc", becomes null through
            // toIntOrNull, and the request is sent with a null member id.
            val memberId = PrefManager.getString(PrefManager.Keys.LOGIN_ID, "").toIntOrNull()
            val request = SavePushNotificationSendHistoryRequest(
                pushId,
                memberId,
                sendDate,
                latitude,
                longitude
            )
            SystemRepositoryImpl().savePushNotificationSendHistory(request)
        }
    }

}
