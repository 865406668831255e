/*
 * Each test opens MainActivity against a local API server from startApi and then drives the bridge
 * through call, which invokes invokeNative, runs the main looper and reads the WebView's last
 * evaluated script. The app's requests are read from server.records, a list of bodies per path;
 * tests wait with waitUntil on a record before reading it. Permissions are granted to the shadow
 * application as each test needs them.
 */
package jp.co.drataro.PMS_DECEM

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.webkit.WebView
import ApiServer
import jp.co.drataro.PMS_DECEM.manager.PrefManager
import jp.co.drataro.PMS_DECEM.network.WebViewApiInterface
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The page's part: a call on the object that WebViewFragment registered as "jsBridge"; the answer is
 * the script handed to the WebView.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private lateinit var server: ApiServer
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView

    @Before
    fun setUp() {
        server = startApi()
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        webView = activity.findViewById<WebView>(R.id.web_view)!!
    }

    @After
    fun tearDown() = server.stop()

    private fun call(message: String): String? {
        (shadowOf(webView).getJavascriptInterface("jsBridge") as WebViewApiInterface).invokeNative(message)
        ShadowLooper.idleMainLooper()
        // This is the last script evaluated on the WebView at all, so it stays null until
        // something answers in this test, and an unanswered call returns the previous answer.
        return shadowOf(webView).lastEvaluatedJavascript
    }

    private fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    @Test
    fun getLocationPermissionAnswersAtOnceWhenGranted() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
        // With both permissions granted, the answer comes within the call.
        assertEquals("cb({\"hasPermission\":true})", call("""{"functionName":"getLocationPermission","params":{},"callback":"cb"}"""))
    }

    @Test
    fun getLocationPermissionAsksAndAnswersTheUsersChoice() {
        // Without them nothing answers yet, and the app asks for both permissions instead.
        assertNull(call("""{"functionName":"getLocationPermission","params":{},"callback":"cb"}"""))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN), request.requestedPermissions.toList())
        // Plays the user: location granted, Bluetooth scan denied; one denial makes hasPermission
        // false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals("cb({\"hasPermission\":false})", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun getPasswordBeforeAnythingIsStoredAnswersEmptyValues() {
        assertEquals("cb({\"password\":\"\",\"loginId\":\"\",\"pigMemberId\":\"\",\"token\":\"\",\"isAutoLogin\":false,\"isPasswordMigration\":false})",
            call("""{"functionName":"getPassword","params":{},"callback":"cb"}"""))
    }

    @Test
    fun setAccessTokenStoresCredentialsSendsThePushTokenAndGetPasswordAnswersThem() {
        // The stored fcmToken is the value setAccessToken sends as pushToken.
        PrefManager.putValue("fcmToken", "fcm-token-1")
        assertEquals("done()", call("""{"functionName":"setAccessToken","params":{"accessToken":"access-1","password":"secret-pw","loginId":"123","isPasswordMigration":true},"callback":"done"}"""))
        // The password is not kept as plain text, yet getPassword below returns it as given.
        assertNotEquals("secret-pw", PrefManager.getString("password"))
        waitUntil { server.records[ApiServer.PUSH_TOKEN_PATH] != null }
        assertEquals(listOf("{\"pushToken\":\"fcm-token-1\"}"), server.records[ApiServer.PUSH_TOKEN_PATH])
        // token echoes accessToken, isPasswordMigration echoes the param, and the fields never set
        // stay empty or false.
        assertEquals("cb({\"password\":\"secret-pw\",\"loginId\":\"123\",\"pigMemberId\":\"\",\"token\":\"access-1\",\"isAutoLogin\":false,\"isPasswordMigration\":true})",
            call("""{"functionName":"getPassword","params":{},"callback":"cb"}"""))
    }

    @Test
    fun setAccessTokenWithAnEmptyTokenSendsNothing() {
        call("""{"functionName":"setAccessToken","params":{"accessToken":"","password":"pw"},"callback":"done"}""")
        // Gives a request, if one were sent, time to reach the server before checking that none
        // did.
        Thread.sleep(300)
        assertNull(server.records[ApiServer.PUSH_TOKEN_PATH])
    }

    @Test
    fun sendPushOpenLocationWithoutPermissionOrWithoutAFixSavesHistoryWithNullCoordinates() {
        PrefManager.putValue("loginId", "123")
        // No permission yet; the message has no callback, so only the server sees the result.
        call("""{"functionName":"sendPushOpenLocation","params":{"pushId":"7"}}""")
        waitUntil { server.records[ApiServer.PUSH_HISTORY_PATH] != null }
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // Permission is granted now, but no location was simulated, so there is no fix.
        call("""{"functionName":"sendPushOpenLocation","params":{"pushId":"8"}}""")
        waitUntil { server.records[ApiServer.PUSH_HISTORY_PATH]!!.size == 2 }
        server.records[ApiServer.PUSH_HISTORY_PATH]!!.forEachIndexed { i, record ->
            assertTrue(record, record.matches(Regex("""\{"pushId":${7 + i},"pigMemberId":123,"openAt":"\d{4}-\d\d-\d\d \d\d:\d\d:\d\d"}""")))
        }
    }

    @Test
    fun sendPushOpenLocationWithPermissionSavesHistoryWithTheDevicesFix() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(activity.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 34.7025; longitude = 135.4959 })
        call("""{"functionName":"sendPushOpenLocation","params":{"pushId":"8"}}""")
        waitUntil { server.records[ApiServer.PUSH_HISTORY_PATH] != null }
        val record = server.records[ApiServer.PUSH_HISTORY_PATH]!!.single()
        // No loginId is stored in this test, so openAt follows pushId directly, and the simulated
        // fix comes back unchanged at the end.
        assertTrue(record, record.startsWith("{\"pushId\":8,\"openAt\":") && record.endsWith(",\"latitude\":34.7025,\"longitude\":135.4959}"))
    }

    @Test
    fun aMessageThatIsNotJsonOrLacksFunctionNameIsIgnored() {
        assertNull(call("not json"))
        // Neither message throws out of invokeNative, and neither one evaluates a script.
        assertNull(call("""{"params":{},"callback":"cb"}"""))
    }
}
