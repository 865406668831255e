package jp.co.drataro.PMS_DECEM

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import jp.co.drataro.PMS_DECEM.manager.FcmManager
import jp.co.drataro.PMS_DECEM.manager.PrefManager
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(FcmManager::class.java).create().get()

    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    private fun message(vararg entries: Pair<String, String>) =
        RemoteMessage(Bundle().apply { entries.forEach { putString(it.first, it.second) } })

    @Test
    fun aNewTokenIsSavedAsFcmToken() {
        service.onNewToken("token-2")
        assertEquals("token-2", PrefManager.getString("fcmToken"))
    }

    @Test
    fun aNotificationIsPostedWhenPermittedAndItsTapOpensMainOnItsOwnAction() {
        val notification = message("gcm.n.e" to "1", "gcm.n.title" to "Sale", "gcm.n.body" to "Today only", "action" to "/push/9")
        service.onMessageReceived(notification)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(message("action" to "/push/8"))
        assertTrue(posted().isEmpty())

        service.onMessageReceived(notification)
        val shown = posted().single()
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "News", "action" to "/push/10"))
        assertEquals("Sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Today only", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        MyApplication.baseUrl = "https://www.host.example"
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        assertEquals("https://www.host.example/push/9", shadowOf(main.findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl)
    }
}
