/*
 * Wraps one SharedPreferences file, named by a string resource, behind typed put, get, remove and
 * contains helpers and a set of key constants. init must run before the other members are used:
 * until then instance is null, so every put and remove does nothing and every getter returns its
 * default value. Writes go through apply, which updates the in-memory values at once and writes to
 * disk in the background. Each getter catches the ClassCastException raised when a key holds a
 * value of another type, logs it and returns the default.
 */
package jp.co.drataro.PMS_DECEM.manager

import android.content.Context
import android.content.SharedPreferences
import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.util.Logger

/**
 * SharedPreferencesを管理するクラス
 */
object PrefManager {

    /**
     * Used as the log tag in every catch block below.
     */
    private val TAG = PrefManager::class.java.simpleName

    //ユーザーの情報を保存するプリファレンス
    private var instance: SharedPreferences? = null

    /**
     * プリファレンスの初期化メソッド
     */
    fun init(context: Context) {
        // The file name is read from resources, so every caller that passes a context from the
        // same app shares the same file.
        val preferencesKey = context.resources.getString(R.string.shared_preferences_key)
        // A later call to init replaces the held instance.
        instance = context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE)
    }

    /**
     * Int型の値を保存するメソッド
     */
    fun putValue(key: String, value: Int) {
        try {
            // Each call in the chain is null-safe, so nothing is written while instance is null.
            instance?.edit()?.putInt(key, value)?.apply()
            // apply updates the in-memory values before returning, so this read-back already sees
            // the value just put, or 0 when instance is null.
            Logger.d("__check__", "${getInt(key)}")
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
        }
    }

    /**
     * Long型の値を保存するメソッド
     */
    fun putValue(key: String, value: Long) {
        try {
            instance?.edit()?.putLong(key, value)?.apply()
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
        }
    }

    /**
     * Float型の値を保存するメソッド
     */
    fun putValue(key: String, value: Float) {
        try {
            instance?.edit()?.putFloat(key, value)?.apply()
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
        }
    }

    /**
     * String型の値を保存するメソッド
     */
    fun putValue(key: String, value: String) {
        try {
            instance?.edit()?.putString(key, value)?.apply()
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
        }
    }

    /**
     * Boolean型の値を保存するメソッド
     */
    fun putValue(key: String, value: Boolean) {
        try {
            instance?.edit()?.putBoolean(key, value)?.apply()
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
        }
    }

    /**
     * プリファレンスのキーを削除するメソッド
     */
    fun remove(key: String) {
        // Removing a key that does not exist leaves the file unchanged.
        instance?.edit()?.remove(key)?.apply()
    }

    /**
     * Int型の値をプリファレンスから取得するメソッド
     * @param defaultValue 値がない場合のデフォルト値
     * @return 保存されていたInt値
     */
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return try {
            // The elvis covers the case where init has not run.
            instance?.getInt(key, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
            defaultValue
        }
    }

    /**
     * Long型の値をプリファレンスから取得するメソッド
     * @param defaultValue 値がない場合のデフォルト値
     * @return 保存されていたLong値
     */
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return try {
            instance?.getLong(key, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
            defaultValue
        }
    }

    /**
     * Float型の値をプリファレンスから取得するメソッド
     * @param defaultValue 値がない場合のデフォルト値
     * @return 保存されていたFloat値
     */
    fun getFloat(key: String, defaultValue: Float = 0F): Float {
        return try {
            instance?.getFloat(key, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
            defaultValue
        }
    }

    /**
     * String型の値をプリファレンスから取得するメソッド
     * @param defaultValue 値がない場合のデフォルト値
     * @return 保存されていたString値
     */
    fun getString(key: String, defaultValue: String = ""): String {
        return try {
            // The elvis also turns a null returned by the platform into the default, so callers
            // always get a non-null String.
            instance?.getString(key, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
            defaultValue
        }
    }

    /**
     * Boolean型の値をプリファレンスから取得するメソッド
     * @param defaultValue 値がない場合のデフォルト値
     * @return 保存されていたBoolean値
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return try {
            instance?.getBoolean(key, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
            defaultValue
        }
    }

    /**
     * プリファレンスのキーの存在チェック
     * @return キーが存在した場合にTrue
     */
    fun contains(key: String): Boolean {
        return try {
            // Comparing with true turns the null from a missing instance into false.
            instance?.contains(key) == true
        } catch (e: ClassCastException) {
            e.message?.let { Logger.d(TAG, it) }
            false
        }
    }

    /**
     * Key names shared by all callers; renaming one orphans any value already stored under the old
     * name.
     */
    object Keys {
        const val LOGIN_ID = "loginId"
        const val PASSWORD = "password"
        const val IS_AUTO_LOGIN = "isAutoLogin"
        const val PIG_MEMBER_ID = "pigMemberId"
        const val TOKEN = "token"
        const val SPINNER_POSITION = "spinnerPosition"
        const val IS_PASSWORD_MIGRATION = "isPasswordMigration"
        const val FCM_TOKEN = "fcmToken"
        const val ACCESS_TOKEN = "accessToken"
        const val BASE_URL = "baseUrl"
    }
}
