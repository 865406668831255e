package jp.co.drataro.PMS_DECEM

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import ApiServer
import androidx.lifecycle.ViewModelProvider
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import jp.co.drataro.PMS_DECEM.ui.splash.SplashActivity
import jp.co.drataro.PMS_DECEM.ui.splash.SplashViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: ApiServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun launch(extras: Intent = Intent()): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(extras)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun latestVersionOpensMainWithTheLoginPathAndFinishes() {
        server = startApi("2\t2\t2.0.1\t0\tok")
        val splash = launch()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(WebViewConst.WEBAPI_HOME_VIEW, main.getStringExtra("launchUrl"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun resumingAgainWithinTheDelayOpensMainOnce() {
        server = startApi("2\t2\t2.0.1\t0\tok")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        val isForceUpdate = ViewModelProvider(controller.get()).get(SplashViewModel::class.java).isForceUpdate
        waitUntil(stepMillis = 0) { isForceUpdate.value == false }
        MyApplication.baseUrl = "http://api.unreachable.example"
        controller.pause().resume()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anActionExtraIsTheLaunchUrl() {
        server = startApi("2\t2\t2.0.1\t0\tok")
        launch(Intent().putExtra("action", "/notice/1"))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("/notice/1", shadowOf(app).nextStartedActivity.getStringExtra("launchUrl"))
    }

    @Test
    fun forcedUpdateShowsTheGuidanceAndOkOpensTheStore() {
        server = startApi("2\t2\t9.0.0\t1\tPlease update.\\nThank you.")
        launch()
        waitUntil { shownDialog() != null }
        val dialog = shownDialog()!!
        assertEquals("Please update.\nThank you.", message(dialog))
        dialog.findViewById<TextView>(android.R.id.button1)!!.performClick()
        ShadowLooper.idleMainLooper()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse(WebViewConst.STORE_URL[1]), store.data)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anUnreachableApiOrAnotherResultCodeShowsTheRetryDialogWhoseButtonAsksAgain() {
        MyApplication.baseUrl = "http://api.unreachable.example"
        launch()
        waitUntil { shownDialog() != null }
        server = startApi("1\t2\t2.0.1\t0\tother application")
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.button1)!!.performClick()
        waitUntil { shownDialog()?.let { message(it) } == "no version for application 2 and osType 2" }
        Files.write(server!!.dataFile, listOf("2\t2\t2.0.1\t0\tok"))
        shownDialog()!!.findViewById<TextView>(android.R.id.button1)!!.performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
