/*
 * Push token request; the token defaults to empty, the flag to null.
 */
package jp.co.drataro.PMS_DECEM.data.request

data class SavePushTokenRequest(
        var pushToken: String = "",
        var receiveFlag: Boolean? = null
)
