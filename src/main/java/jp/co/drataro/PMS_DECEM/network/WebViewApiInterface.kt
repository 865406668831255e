/*
 * Bridges JavaScript running in the WebView to native features. The page calls invokeNative with a
 * JSON string naming a function, its params and usually the name of a JavaScript callback.
 * invokeNative moves to the UI thread, dispatches on the function name, and answers by evaluating
 * "callback(json)" in the same WebView, with Gson serialising the response object. Location
 * permission requests share the permissionCallback field: it is set before the launcher runs, and
 * the launcher's result, or reSchedule's later recheck, invokes it. The password is stored
 * encrypted through CryptUtil and decrypted only in the get-password branch.
 */
package jp.co.drataro.PMS_DECEM.network

import android.Manifest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.google.gson.Gson
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.data.request.SavePushTokenRequest
import jp.co.drataro.PMS_DECEM.data.responce.BeaconResponse
import jp.co.drataro.PMS_DECEM.data.responce.LocationPermissionResponse
import jp.co.drataro.PMS_DECEM.data.responce.PasswordResponse
import jp.co.drataro.PMS_DECEM.manager.BleManager
import jp.co.drataro.PMS_DECEM.manager.LocationManager
import jp.co.drataro.PMS_DECEM.manager.PrefManager
import jp.co.drataro.PMS_DECEM.repository.system.SystemRepositoryImpl
import jp.co.drataro.PMS_DECEM.ui.webView.WebViewFragment
import jp.co.drataro.PMS_DECEM.ui.webView.WebViewViewModel
import jp.co.drataro.PMS_DECEM.util.ClassExtension
import jp.co.drataro.PMS_DECEM.util.CryptUtil
import jp.co.drataro.PMS_DECEM.util.Logger
import jp.co.drataro.PMS_DECEM.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Semaphore

/**
 * Construction calls requireActivity and registerForActivityResult, so the fragment must already
 * be attached, and AndroidX requires registration before the activity reaches STARTED.
 */
class WebViewApiInterface(internal val webView: WebView ,private val webViewFragment: WebViewFragment){
    internal val TAG: String = javaClass.simpleName

    private val mainThread = Handler(Looper.getMainLooper())

    // get WebView view model
    val viewModel: WebViewViewModel by webViewFragment.viewModels()

    private val semaphore = Semaphore(1,true)

    /**
     * Receives a map from each requested permission to whether it was granted. An empty map means
     * no answer came back, so reSchedule checks again later instead of replying false.
     */
    internal val permissionLauncher = webViewFragment.requireActivity().registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        if (permissions.isEmpty()){
            reSchedule()
            return@registerForActivityResult
        }else{
            // True only when every requested permission was granted, e.g. fine location granted
            // but BLUETOOTH_SCAN denied gives false.
            val isGrantedAll = permissions.run {
                values.all { b -> b }
            }
            // Null until the page has asked for location permission, in which case the safe call
            // skips the reply.
            permissionCallback?.invoke(isGrantedAll)
        }
    }

    /**
     * Holds the reply for the latest location-permission request; each new request overwrites it,
     * so only the most recent page callback receives the result.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null


    @JavascriptInterface
    fun invokeNative(result: String) {

        // JavascriptInterface methods run on a WebView background thread, while evaluateJavascript
        // and the permission launcher belong on the main thread, so all dispatching happens in
        // this block.
        webViewFragment.requireActivity().runOnUiThread{
        try {
            // Expected shape: {"functionName": ..., "params": {...}, "callback": "onResult"}. A
            // missing key makes getString or getJSONObject throw JSONException, so "params" must
            // be present even for functions that ignore it.
            val jsonRoot = JSONObject(result)
            val functionName = jsonRoot.getString(JSON_OBJECT_FUNCTION_NAME)
            val params = jsonRoot.getJSONObject(JSON_OBJECT_PARAMS)

            Logger.d(TAG,"invokeNative $functionName, $params")

            when(functionName){
                WebViewConst.WEBVIEW_API_GET_LOCATION_PERMISSION -> {
                    val callback = jsonRoot.getString(JSON_OBJECT_CALLBACK)
                    // Example: with callback "onPerm" and permission granted, the page runs onPerm
                    // followed by the serialised LocationPermissionResponse in parentheses.
                    permissionCallback = { isAllPermitted ->
                        val response = LocationPermissionResponse(isAllPermitted)
                        val jsonResponse = Gson().toJson(response)
                        Logger.d("__DEBUG__",callback + "(" + jsonResponse + ")")
                        webView.evaluateJavascript(callback + "(" + jsonResponse + ")") {}
                    }

                    // From Android 12, Bluetooth scanning needs BLUETOOTH_SCAN in addition to fine
                    // location; earlier versions only check location.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (Util.checkPermission(webViewFragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            && Util.checkPermission(webViewFragment.requireContext(), Manifest.permission.BLUETOOTH_SCAN)) {
                            permissionCallback?.invoke(true)
                        } else {
                            // The launcher's result arrives in the lambda registered above, which
                            // then invokes permissionCallback.
                            CoroutineScope(Dispatchers.Main).launch {
                                permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.BLUETOOTH_SCAN))
                            }
                        }
                    } else {
                        if (Util.checkPermission(webViewFragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            permissionCallback?.invoke(true)
                        } else {
                            CoroutineScope(Dispatchers.Main).launch {
                                permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                            }
                        }
                    }
                }

                WebViewConst.WEBVIEW_API_START_RANGING_BEACON -> {

                    val uuidStr = params.getString(PARAM_UUID)

                    // The value is not kept, but getString still throws when the key is absent, so
                    // the message is dropped before any scan starts.
                    params.getString(PARAM_IDENTIFIER)

                    val callback = jsonRoot.getString(JSON_OBJECT_CALLBACK)

                    // Each beacon batch reported by BleManager is sent to the page as a JSON array
                    // passed to the callback.
                    val listener = object : BleManager.BeaconScanListener {
                        override fun onScanBeaconSuccess(beaconResponse: Array<BeaconResponse>) {
                            val json = Gson().toJson(beaconResponse)
                            Logger.d("__DEBUG__",callback + "(" + json + ")")
                            webView.evaluateJavascript("$callback($json)") { value ->
                                Logger.d(TAG,value)
                            }
                        }
                    }

                    try {
                        // validates the UUID as hex before starting the scan
                        ClassExtension.hexStringToByteArray(uuidStr.replace("-", ""))
                        // setUp registers the UUID and listener, so it has to run before
                        // startScan.
                        BleManager.getInstance().setUp(webViewFragment.requireContext(), uuidStr, listener)
                        BleManager.getInstance().startScan(webViewFragment.requireContext())
                    } catch (e: NumberFormatException) {
                        // Returns only from the runOnUiThread lambda; the page receives no reply
                        // for a rejected UUID.
                        return@runOnUiThread
                    }
                }

                WebViewConst.WEBVIEW_API_STOP_RANGING_BEACON -> {

                    // The scan stops whether or not a callback was sent; the optional callback is
                    // then called with no arguments.
                    BleManager.getInstance().stopScan(webViewFragment.requireContext())

                    if (jsonRoot.has(JSON_OBJECT_CALLBACK)) {
                        val callback = jsonRoot.getString(JSON_OBJECT_CALLBACK)
                        webView.evaluateJavascript("$callback()") {}
                    }

                }

                WebViewConst.WEBVIEW_API_GET_PASSWORD -> {

                    // Missing preferences fall back to empty strings or false, so the page still
                    // receives a complete PasswordResponse.
                    val password = PrefManager.getString(PrefManager.Keys.PASSWORD, "")
                    val loginId = PrefManager.getString(PrefManager.Keys.LOGIN_ID, "")
                    val memberId = PrefManager.getString(PrefManager.Keys.PIG_MEMBER_ID, "")
                    val accessToken = PrefManager.getString(PrefManager.Keys.ACCESS_TOKEN, "")
                    val isAutoLogin = PrefManager.getBoolean(PrefManager.Keys.IS_AUTO_LOGIN, false)
                    val isPasswordMigration = PrefManager.getBoolean(PrefManager.Keys.IS_PASSWORD_MIGRATION, false)
                    // Reverses the encryption applied in the set-access-token branch before the
                    // password is sent to the page.
                    val cryptPassword = CryptUtil().decryption(password)

                    val passwordResponse = PasswordResponse(cryptPassword, loginId, memberId, accessToken, isAutoLogin, isPasswordMigration)

                    val callback = jsonRoot.getString(JSON_OBJECT_CALLBACK)
                    val jsonResponse = Gson().toJson(passwordResponse)
                    // Only the callback name is logged here, not the response payload.
                    Logger.d("__DEBUG__",callback + "(...)")
                    webView.evaluateJavascript(callback + "(" + jsonResponse + ")") {}
                }

                WebViewConst.WEBVIEW_API_SET_ACCESS_TOKEN -> {

                    // accessToken and password are required; loginId and isPasswordMigration are
                    // optional and overwrite stored values only when present.
                    val accessToken = params.getString(PARAM_ACCESS_TOKEN)

                    val cryptUtil = CryptUtil()
                    val password = params.getString(PARAM_PASSWORD)
                    val encryptPassword = cryptUtil.encryption(password)

                    PrefManager.putValue(PrefManager.Keys.ACCESS_TOKEN, accessToken)
                    PrefManager.putValue(PrefManager.Keys.PASSWORD, encryptPassword)

                    if(params.has(PARAM_LOGIN_ID)){
                        val loginId = params.getString(PARAM_LOGIN_ID)
                        PrefManager.putValue(PrefManager.Keys.LOGIN_ID, loginId)
                    }

                    if(params.has(PARAM_IS_PASSWORD_MIGRATION)){
                        val isPasswordMigration = params.getBoolean(PARAM_IS_PASSWORD_MIGRATION)
                        PrefManager.putValue(PrefManager.Keys.IS_PASSWORD_MIGRATION, isPasswordMigration)
                    }

                    Logger.d(TAG,"accessToken and password saved")

                    // An empty token skips the push-token upload. Otherwise the upload runs on the
                    // IO dispatcher without being awaited, so the callback below can fire before
                    // it finishes.
                    if (accessToken != "") {
                        val pushToken = PrefManager.getString(PrefManager.Keys.FCM_TOKEN)
                        val newPushTokenRequestModel = SavePushTokenRequest(
                            pushToken
                        )
                        CoroutineScope(Dispatchers.IO).launch {
                            val systemRepository = SystemRepositoryImpl()
                            systemRepository.postSavePushToken(newPushTokenRequestModel)
                        }
                    }
                    if (jsonRoot.has(JSON_OBJECT_CALLBACK)) {
                        val callback = jsonRoot.getString(JSON_OBJECT_CALLBACK)
                        webView.evaluateJavascript("$callback()") {}
                    }
                }

                WebViewConst.WEBVIEW_API_SEND_PUSH_OPEN_LOCATION -> {
                    // pushId arrives as a string, e.g. "12" becomes 12; a non-numeric value throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    val pushId = params.getString(PARAM_PUSH_ID).toInt()
                    val locationManager =
                        LocationManager(webViewFragment.requireActivity())
                    locationManager.getLastLocation(pushId)
                }
                else -> {

                }
            }
        } catch (e: JSONException) {

            // Reached only for malformed JSON or missing keys; unknown function names fall into
            // the empty else branch instead. Either way no callback is invoked.
            Logger.d(TAG,"invokeNative ERROR : ${e.printStackTrace()}")
        }}
    }

    /**
     * Waits 1000 ms on the main looper, then repeats the same permission check as the
     * get-location-permission branch. If the check passes, the callback receives true; otherwise
     * the request is launched again and its result returns to the launcher, so repeated empty
     * results keep retrying every second.
     */
    private fun reSchedule() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (Util.checkPermission(webViewFragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    && Util.checkPermission(webViewFragment.requireContext(), Manifest.permission.BLUETOOTH_SCAN)) {
                    permissionCallback?.invoke(true)
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.BLUETOOTH_SCAN))
                    }
                }
            } else {
                if (Util.checkPermission(webViewFragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    permissionCallback?.invoke(true)
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                    }
                }
            }
        }, 1000)
    }

    /**
     * Keys of the JSON message sent by the page: the top-level envelope fields first, then the
     * names read from "params".
     */
    companion object {
        private const val JSON_OBJECT_FUNCTION_NAME = "functionName"
        private const val JSON_OBJECT_PARAMS = "params"
        private const val JSON_OBJECT_CALLBACK = "callback"

        private const val PARAM_UUID = "uuid"
        private const val PARAM_IDENTIFIER = "identifier"
        private const val PARAM_PUSH_ID = "pushId"
        private const val PARAM_ACCESS_TOKEN = "accessToken"
        private const val PARAM_PASSWORD = "password"
        private const val PARAM_LOGIN_ID = "loginId"
        private const val PARAM_IS_PASSWORD_MIGRATION = "isPasswordMigration"
    }

}
