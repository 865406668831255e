/*
 * Checks the app's start: Robolectric creates MyApplication, the manifest's launcher is
 * SplashActivity, and the splash shows its image drawable, its manifest theme and the common_ok
 * string from resources.
 */
package jp.co.drataro.PMS_DECEM

import android.content.Intent
import android.widget.ImageView
import jp.co.drataro.PMS_DECEM.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherStartsSplashWithItsLayoutThemeAndStrings() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(MyApplication::class.java, app.javaClass)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertNotNull(splash.findViewById<ImageView>(R.id.imageView)!!.drawable)
        // themeResource is the theme the manifest sets on the activity entry, read back from the
        // package manager.
        assertEquals(R.style.Theme_PMS_DECEM, splash.packageManager.getActivityInfo(splash.componentName, 0).themeResource)
        assertEquals("OK", splash.getString(R.string.common_ok))
    }
}
