/*
 * Shows the splash layout and, on each resume, both asks the view model for the latest app version
 * and starts a one-second timer. The main screen opens only after both the timer has run out and
 * the version check has posted false; whichever of the two finishes second triggers it. The shared
 * flag isDelayFinished and the view model's current isForceUpdate value let each side see whether
 * the other is done. When a forced update is reported, a one-button dialog is shown instead, and
 * its button calls Util.openStore.
 */
package jp.co.drataro.PMS_DECEM.ui.splash

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import jp.co.drataro.PMS_DECEM.BuildConfig
import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.manager.DialogManager
import jp.co.drataro.PMS_DECEM.ui.base.BaseActivity
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import jp.co.drataro.PMS_DECEM.util.Logger
import jp.co.drataro.PMS_DECEM.util.Util
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity<SplashViewModel>() {
    override val viewModel: SplashViewModel by viewModels()
    private var isDelayFinished = false
    private var delayJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        viewModel.isForceUpdate.observe(this) { isForceUpdate ->
            if (isForceUpdate) {
                DialogManager.showSingleButtonDialog(
                    this,
                    "",
                    viewModel.updateGuidance,
                    getString(R.string.common_ok)
                ) {
                    Util.openStore(this)
                }
            } else {
                // If the response comes before the timer, nothing happens here, and the timer's
                // coroutine opens the main screen once it ends.
                if (isDelayFinished) {
                    startMainActivity()
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.getLatestAppVersion()
        // A delay left from an earlier resume is cancelled, and all of them end with the activity.
        delayJob?.cancel()
        delayJob = lifecycleScope.launch {
            delay(DELAY_TIME_MILLI)
            isDelayFinished = true
            // Comparing with false means a null value (no response yet, or a failed request)
            // waits, and the observer opens the main screen when false arrives later.
            if (viewModel.isForceUpdate.value == false) {
                startMainActivity()
            }
        }
    }

    /**
     * Only the request is repeated, not the timer; if the timer has already ended, a false result
     * opens the main screen through the observer.
     */
    override fun retryApiCall() {
        viewModel.getLatestAppVersion()
    }

    private fun startMainActivity() {
        // A non-empty "action" extra wins; otherwise product flavors always use the fixed home
        // URL, and other flavors pass on the incoming "launchUrl" extra, which may be null.
        val action = intent.getStringExtra("action")
        var launchUrl =
            if (action.isNullOrEmpty()) {
                if (BuildConfig.FLAVOR.contains("product")) { //商用環境では指定のlaunchUrlを入れる。
                    WebViewConst.WEBAPI_HOME_VIEW
                } else {
                    intent.getStringExtra("launchUrl")
                }
            } else {
                action
            }
        Logger.d("__DEBUG__", "splashActivity: $launchUrl")
        startActivity(
            Intent().apply {
                component = ComponentName(this@SplashActivity, MainActivity::class.java)
                putExtra("launchUrl", launchUrl)
            },
            ActivityOptions.makeCustomAnimation(
                this,
                R.anim.fade_in,
                R.anim.fade_out
            ).toBundle()
        )
        // Finishing removes the splash from the back stack, so going back from the main screen
        // does not return here.
        finish()
    }

    override val TAG = javaClass.simpleName

    companion object {
        /**
         * Minimum time the splash stays up, in milliseconds.
         */
        private const val DELAY_TIME_MILLI = 1000L
    }
}
