/*
 * Forwards debug and error messages to android.util.Log under the given tag.
 */
package jp.co.drataro.PMS_DECEM.util

import android.util.Log

/**
 * ログ出力
 */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
