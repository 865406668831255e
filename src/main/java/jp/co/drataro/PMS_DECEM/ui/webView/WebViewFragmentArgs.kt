/*
 * Carries the launchUrl string to WebViewFragment; toBundle and fromBundle use the same key,
 * launchUrl, so a bundle made by one is read by the other.
 */
package jp.co.drataro.PMS_DECEM.ui.webView

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of navWebViewFragment in nav_graph.
 */
data class WebViewFragmentArgs(val launchUrl: String) : NavArgs {
    fun toBundle(): Bundle {
        return Bundle().apply { putString("launchUrl", launchUrl) }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            val launchUrl = requireNotNull(bundle.getString("launchUrl")) { "Argument \"launchUrl\" is missing" }
            return WebViewFragmentArgs(launchUrl)
        }
    }
}
