/*
 * Hosts the navigation graph whose start destination is a WebView fragment, and chooses the URL it
 * opens from the launching intent. On develop flavors, onCreate first restores the base URL saved
 * by the debug screen. It then inflates the layout, requests notification permission and passes
 * the chosen URL as WebViewFragmentArgs when setting the graph. Later intents carrying an "action"
 * extra go to navigateWebView instead of rebuilding the graph. Fragments reach shared state
 * through the binding and view model getters.
 */
package jp.co.drataro.PMS_DECEM.ui.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import jp.co.drataro.PMS_DECEM.BuildConfig
import jp.co.drataro.PMS_DECEM.MyApplication
import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.data.WebViewConst
import jp.co.drataro.PMS_DECEM.databinding.ActivityMainBinding
import jp.co.drataro.PMS_DECEM.manager.CustomProgressManager
import jp.co.drataro.PMS_DECEM.manager.PrefManager
import jp.co.drataro.PMS_DECEM.ui.base.BaseActivity
import jp.co.drataro.PMS_DECEM.ui.webView.WebViewFragmentArgs
import jp.co.drataro.PMS_DECEM.util.ClassExtension
import jp.co.drataro.PMS_DECEM.util.Logger
import jp.co.drataro.PMS_DECEM.util.Util

// 各画面用のFragmentを含む
class MainActivity : BaseActivity<MainViewModel>() {
    override val TAG = javaClass.simpleName
    private lateinit var binding: ActivityMainBinding
    override val viewModel: MainViewModel by viewModels()
    private var permissionCallback: ((Boolean) -> Unit)? = null
    val progressManager = CustomProgressManager()
    /**
     * The NavHostFragment is looked up by id lazily, so the first access must come after
     * setContentView; before that the lookup returns null and the non-null cast throws.
     */
    val navController: NavController by lazy {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navHostFragment.navController
    }

    // 一度拒否した場合は再度リクエストしておく
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
            val rejected = map.filter { mutableEntry -> !mutableEntry.value }
            // The launcher is registered in a property initializer, before the activity starts, as
            // the Activity Result API requires. Each denied permission that still gets a rationale
            // is requested again; once the rationale check returns false, no new request is made.
            for (entry in rejected) {
                if (shouldShowRequestPermissionRationale(entry.key)) {
                    getPermission()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only develop flavors replace the application base URL with the value DebugActivity
        // stored under BASE_URL.
        if (BuildConfig.FLAVOR.contains("develop")) {
            MyApplication.baseUrl = PrefManager.getString(PrefManager.Keys.BASE_URL)
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getPermission()

        // Start URL precedence is the "launchUrl" extra, then the "action" extra, then the home
        // view; an intent with both extras opens launchUrl.
        var launchUrl = intent?.getStringExtra("action") ?: WebViewConst.WEBAPI_HOME_VIEW

        intent.getStringExtra("launchUrl")?.let {
            launchUrl = it
        }

        Logger.d(TAG, "launchUrl: ${launchUrl}")

        val args = WebViewFragmentArgs(launchUrl)
        // The start fragment receives launchUrl through these graph arguments, and this runs on
        // every onCreate.
        navController.setGraph(R.navigation.nav_graph, args.toBundle())

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Unlike onCreate, only "action" is read here; a "launchUrl" extra on a new intent is
        // ignored and the existing graph is kept. navigateWebView is taken from ClassExtension's
        // scope with this activity as receiver.
        intent?.also { appLinkIntent ->
            appLinkIntent.getStringExtra("action")?.let {
                with(ClassExtension) {
                    this@MainActivity.navigateWebView(it)
                }
            }
        }
    }

    fun getMainBinding(): ActivityMainBinding {
        return binding
    }
    fun getMainViewModel(): MainViewModel {
        return viewModel
    }

    /**
     * Returns the nav host's primary child fragment, or null if the nav host is missing or has no
     * primary fragment.
     */
    fun getCurrentDisplayedFragmentName(): Fragment? {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        return navHostFragment?.childFragmentManager?.primaryNavigationFragment
    }

    private fun getPermission() {
        // The request is launched only when Util.checkPermission reports false for
        // POST_NOTIFICATIONS.
        if (
            !Util.checkPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            )
        ) {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.POST_NOTIFICATIONS,
                )
            )
        }
    }

    private fun handleIntent(appLinkIntent: Intent) {
        val extras = appLinkIntent.extras
    }
}
