/*
 * Checks the debug screen. Choosing a stage in its spinner saves the position and sets the base
 * URL in the label, the preferences and MyApplication. Its buttons, or an incoming action extra,
 * start SplashActivity and finish the debug screen.
 */
package jp.co.drataro.PMS_DECEM

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.manager.PrefManager
import jp.co.drataro.PMS_DECEM.ui.debug.DebugActivity
import jp.co.drataro.PMS_DECEM.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent = Intent()) = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()

    @Test
    fun theChosenStageIsSavedAndRestoredAndSetsTheBaseUrl() {
        val debug = open()
        val spinner = debug.findViewById<Spinner>(R.id.spinner)!!
        // The spinner offers 11 stages.
        assertEquals(11, spinner.adapter.count)
        // A different value goes in first, so the check below shows that the selection rewrote it.
        MyApplication.baseUrl = "https://www.host.example"
        // Calls the listener directly, as a user's choice of position 3 would.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 3, 3L)
        assertEquals(3, PrefManager.getInt("spinnerPosition"))
        assertEquals("https://app.example", debug.findViewById<TextView>(R.id.defaultUrlText)!!.text.toString())
        assertEquals("https://app.example", PrefManager.getString("baseUrl"))
        assertEquals("https://app.example", MyApplication.baseUrl)
        // A freshly opened debug screen restores position 3 from the preferences.
        assertEquals(3, open().findViewById<Spinner>(R.id.spinner)!!.selectedItemPosition)
    }

    @Test
    fun nextAndInvokeNativeOpenTheSplashWithTheirLaunchUrlAndAnActionIsHandedOn() {
        val buttons = listOf(R.id.nextButton to WebViewConst.WEBAPI_HOME_VIEW, R.id.invokeNativeButton to "https://mock.example/mock/invoke_native.html")
        for ((button, launchUrl) in buttons) {
            val debug = open()
            debug.findViewById<View>(button)!!.performClick()
            val splash = shadowOf(app).nextStartedActivity
            assertEquals(SplashActivity::class.java.name to launchUrl, splash.component!!.className to splash.getStringExtra("launchUrl"))
            // The debug screen finishes after starting the splash.
            assertTrue(debug.isFinishing)
        }
        // With an action extra, the debug screen hands the action on to the next activity and
        // finishes without any button press.
        val debug = open(Intent().putExtra("action", "/push/3"))
        assertEquals("/push/3", shadowOf(app).nextStartedActivity.getStringExtra("action"))
        assertTrue(debug.isFinishing)
    }
}
