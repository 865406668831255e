/*
 * Request for the latest app version; both fields default to 2.
 */
package jp.co.drataro.PMS_DECEM.data.request

data class LatestAppVersionRequest(
        var application: Int = 2,
        var osType: Int = 2
)
