package jp.co.drataro.PMS_DECEM.util

import android.os.SystemClock
import android.view.View
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import jp.co.drataro.PMS_DECEM.ui.webView.WebViewFragment

object ClassExtension {
    /**
     * Two hex digits make one byte; a character that is not hex throws NumberFormatException.
     */
    fun hexStringToByteArray(text: String): ByteArray {
        return ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    @JvmName("hexStringToByteArrayExtension")
    fun String.hexStringToByteArray(): ByteArray = hexStringToByteArray(this)

    /**
     * Shows url in the WebView on screen. The WebViewFragment stays: a new one would register its
     * permission launcher on the activity after it has started, which ActivityResultRegistry refuses.
     */
    fun MainActivity.navigateWebView(url: String) {
        (getCurrentDisplayedFragmentName() as? WebViewFragment)?.loadUrl(url)
    }
}

/**
 * Lets one tap through per interval; taps within the interval after it are dropped.
 */
fun View.setSafeClickListener(interval: Long = 1000L, onSafeClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= interval) {
            lastClickTime = now
            onSafeClick(it)
        }
    }
}
