/*
 * Holds fixed values for the in-app WebView: the key for the target URL, the home path, the user
 * agent, the names of native calls the page can make, fixed URLs, and the domains allowed for each
 * build flavor.
 */
package jp.co.drataro.PMS_DECEM.data

import jp.co.drataro.PMS_DECEM.BuildConfig

class WebViewConst {

    companion object {
        const val KEY_WEBVIEW_NAVIGATE_URL = "key_webView_url"

        const val WEBAPI_HOME_VIEW = "/login/mobile/getMobileLoginView"
        /**
         * Defines a global invokeNative in the page that hands its argument to an object named
         * jsBridge, so it only works if the native side exposes an interface under that name.
         */
        const val JavaScriptFunction = "function invokeNative(data){jsBridge.invokeNative(data);};"

        const val USER_AGENT = "dmm_mobile_app_android"

        const val WEBVIEW_API_SET_ACCESS_TOKEN = "setAccessToken"
        const val WEBVIEW_API_GET_PASSWORD = "getPassword"
        const val WEBVIEW_API_SET_RESULT_OBJECT = "SetResultObject"
        const val WEBVIEW_API_OPEN_SCREEN = "OpenScreen"
        const val WEBVIEW_API_OPEN_BROWSER = "OpenBrowser"
        const val WEBVIEW_API_EVAL_JAVASCRIPT= "evalJavascript"
        const val WEBVIEW_API_START_RANGING_BEACON = "startRangingBeacon"
        const val WEBVIEW_API_STOP_RANGING_BEACON = "stopRangingBeacon"
        const val WEBVIEW_API_SEND_PUSH_OPEN_LOCATION = "sendPushOpenLocation"
        const val WEBVIEW_API_GET_LOCATION_PERMISSION = "getLocationPermission"

        const val URL_GOOGLE = "https://www.google.co.jp/"
        const val URL_YAHOO = "https://www.yahoo.co.jp/"
        const val URL_INVOKE_NATIVE = "https://sandbox.host.example/mock/invoke_native.html"
        const val URL_ABOUT_BLANK = "about:blank"

        // ビルドフレーバーごとに許可するドメイン
        val WHITE_LIST = if (BuildConfig.FLAVOR.contains("develop")) arrayListOf("www.host.example", "dev-01.host.example", "dev-02.host.example", "dev-03.host.example", "dev-04.host.example", "dev-05.host.example", "dev-06.host.example", "dev-07.host.example", "dev-08.host.example", "dev-09.host.example", "dev-10.host.example") else if (BuildConfig.FLAVOR.contains("staging")) arrayListOf("staging.host.example") else arrayListOf("www.host.example")

        /**
         * The same Play Store page appears twice, once with the ampersands HTML-escaped and once
         * plain, so both spellings of the link are listed.
         */
        val STORE_URL = arrayListOf("https://play.google.com/store/apps/details?id=jp.co.drataro.PMS_DECEM&amp;hl=ja&amp;pli=1", "https://play.google.com/store/apps/details?id=jp.co.drataro.PMS_DECEM&hl=ja&pli=1")
    }
}
