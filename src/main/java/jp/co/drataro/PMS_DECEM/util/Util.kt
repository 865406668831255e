/*
 * Tells whether a context holds a permission, and opens the app's store page in whichever app
 * handles the view intent.
 */
package jp.co.drataro.PMS_DECEM.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import jp.co.drataro.PMS_DECEM.data.WebViewConst

object Util {
    /**
     * 権限が許可されているか
     */
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * ストアのアプリページを開く (STORE_URL の最後が & をエスケープしない形)
     */
    fun openStore(activity: Activity) {
        // An empty STORE_URL makes last() throw NoSuchElementException.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(WebViewConst.STORE_URL.last())))
    }
}
