/*
 * The app's host here (the start, see README.md): launches the app's launcher activity from its
 * manifest under Robolectric, with MyApplication.baseUrl set to -DbaseUrl (the API stand-in from
 * stubs/), and prints what the screen shows as it goes: the activity on screen, the text of each dialog,
 * the URL that the WebView loads, and what the app hands to other apps. Like Android, it starts the
 * app's activities that the app asks for; it plays no page and no user, and checks nothing.
 */
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.WebView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import jp.co.drataro.PMS_DECEM.MyApplication
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class AppHost {
    /**
     * Keyed by activity class name in insertion order; showChanges takes the last entry whose
     * activity is not finishing as the one on screen, and replacing an entry keeps its first
     * position.
     */
    private val controllers = mutableMapOf<String, ActivityController<out Activity>>()
    /**
     * These three fields hold what was last printed, so each change prints once.
     */
    private var onScreen: Activity? = null
    private var dialog: Dialog? = null
    private var loadedUrl: String? = null

    @Test
    fun run() {
        // Set before launching, since HttpClient.createService and WebViewFragment.loadUrl read
        // baseUrl each time they run.
        MyApplication.baseUrl = System.getProperty("baseUrl")
        val app = RuntimeEnvironment.getApplication()
        println("baseUrl: ${MyApplication.baseUrl}")
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var quietSince = System.currentTimeMillis()
        // The loop ends once QUIET_MILLIS of real time pass without a started activity or a
        // printed change.
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            // Runs the main-looper tasks due within the next 100 ms of looper time; the 20 ms real
            // sleep lets other threads progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            // Removes and returns the next recorded started intent, or null; one intent is handled
            // per turn.
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                when {
                    // Implicit intents have no component, so only the app's own explicit intents
                    // are started here.
                    next.component?.packageName == app.packageName -> start(next)
                    next.action == PackageManager.ACTION_REQUEST_PERMISSIONS ->
                        println("asks for: ${next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.joinToString()}")
                    else -> println("hands to another app: ${next.action} ${next.data}")
                }
                quietSince = System.currentTimeMillis()
            }
            if (showChanges()) quietSince = System.currentTimeMillis()
        }
        println("nothing changed for ${QUIET_MILLIS / 1000} s: the host stops")
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val name = intent.component!!.className
        // A running activity of that class gets newIntent unless it is finishing; otherwise
        // setup() builds a new one through create, start and resume.
        val running = controllers[name]?.takeUnless { it.get().isFinishing }
        if (running != null) {
            running.newIntent(intent)
        } else {
            controllers[name] = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
        }
    }

    private fun showChanges(): Boolean {
        var changed = false
        val top = controllers.values.map { it.get() }.lastOrNull { !it.isFinishing }
        if (top != null && top !== onScreen) {
            onScreen = top
            println("screen: ${top.javaClass.simpleName}")
            changed = true
        }
        val latest = ShadowDialog.getLatestDialog()
        // getLatestDialog gives the most recently created dialog; a dialog is printed once, and
        // only while it is showing.
        if (latest != null && latest !== dialog && latest.isShowing) {
            dialog = latest
            // These are the ids AlertDialog layouts use for the message and the positive button; a
            // missing view prints as null.
            val message = latest.findViewById<TextView>(android.R.id.message)?.text
            val button = latest.findViewById<TextView>(android.R.id.button1)?.text
            println("dialog: $message [$button]")
            changed = true
        }
        // The first WebView found depth first in the top activity; the shadow keeps the last URL
        // passed to loadUrl.
        val url = top?.window?.decorView?.let { findWebView(it) }?.let { shadowOf(it).lastLoadedUrl }
        if (url != null && url != loadedUrl) {
            loadedUrl = url
            println("webview loads: $url")
            changed = true
        }
        return changed
    }

    private fun findWebView(view: android.view.View): WebView? {
        if (view is WebView) return view
        if (view is android.view.ViewGroup) {
            for (index in 0 until view.childCount) findWebView(view.getChildAt(index))?.let { return it }
        }
        return null
    }

    companion object {
        private const val QUIET_MILLIS = 5_000L

        @JvmStatic
        fun main(args: Array<String>) {
            // Runs run() as a JUnit class, prints each failure's trace and exits with 0 on success
            // or 1 otherwise.
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
