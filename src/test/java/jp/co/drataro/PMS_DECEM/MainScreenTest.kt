package jp.co.drataro.PMS_DECEM

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import java.util.concurrent.TimeUnit
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.network.WebViewApiInterface
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import jp.co.drataro.PMS_DECEM.ui.webView.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun start(launchUrl: String): ActivityController<MainActivity> {
        MyApplication.baseUrl = "https://www.host.example"
        return Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("launchUrl", launchUrl)).setup()
    }

    private fun webViewOf(activity: MainActivity) = activity.findViewById<WebView>(R.id.web_view)!!

    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun mainShowsTheWebViewFragmentLoadingThePathUnderBaseUrlWithTheBridge() {
        val activity = start(WebViewConst.WEBAPI_HOME_VIEW).get()
        assertTrue(activity.getCurrentDisplayedFragmentName() is WebViewFragment)
        val webView = webViewOf(activity)
        assertEquals("https://www.host.example/login/mobile/getMobileLoginView", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" " + WebViewConst.USER_AGENT))
        assertTrue(shadowOf(webView).getJavascriptInterface("jsBridge") is WebViewApiInterface)
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(WebViewConst.JavaScriptFunction, shadowOf(webView).lastEvaluatedJavascript)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun aFullUrlLoadsAsItIsAndANewIntentWithAnActionShowsIt() {
        val controller = start(WebViewConst.URL_INVOKE_NATIVE)
        val webView = webViewOf(controller.get())
        assertEquals(WebViewConst.URL_INVOKE_NATIVE, shadowOf(webView).lastLoadedUrl)
        controller.newIntent(Intent().putExtra("action", "/notice/list"))
        assertEquals("https://www.host.example/notice/list", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun linksStayInTheWebViewOpenTheStoreOrAskBeforeTheBrowser() {
        val activity = start(WebViewConst.WEBAPI_HOME_VIEW).get()
        val webView = webViewOf(activity)
        val client = shadowOf(webView).webViewClient
        shadowOf(activity).clearNextStartedActivities()
        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://www.host.example/mypage")))
        assertTrue(client.shouldOverrideUrlLoading(webView, link(WebViewConst.STORE_URL[0])))
        assertEquals(Uri.parse(WebViewConst.STORE_URL[1]), shadowOf(activity).nextStartedActivity.data)
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://other.example/page")))
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals(activity.getString(R.string.dialog_external_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        dialog.findViewById<View>(android.R.id.button1)!!.performClick()
        ShadowLooper.idleMainLooper()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://other.example/page"), browser.action to browser.data)
    }

    @Test
    fun progressShowsUntilEveryShowIsClosedAndAForgottenCloseComes15SecondsAfterItsShow() {
        val activity = start(WebViewConst.WEBAPI_HOME_VIEW).get()
        val bar = ProgressBar(activity).apply { visibility = View.GONE }
        activity.progressManager.show(bar)
        activity.progressManager.show(bar)
        activity.progressManager.close(bar)
        assertEquals(View.VISIBLE, bar.visibility)
        activity.progressManager.close(bar)
        assertEquals(View.GONE, bar.visibility)
        activity.progressManager.close(bar)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        activity.progressManager.show(bar)
        assertEquals(View.VISIBLE, bar.visibility)
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, bar.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, bar.visibility)
    }
}
