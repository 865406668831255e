/*
 * Success result code as a string, plus three string markers for error outcomes.
 */
package jp.co.drataro.PMS_DECEM.data.const_

object ApiResponseConst {
    /**
     * レスポンス正常
     */
    const val RESULT_CODE = "200"

    const val DOMAIN_FAILED = "DOMAIN_FAILED"
    const val SHOW_ERROR_DIALOG = "SHOW_ERROR_DIALOG"
    const val SHOW_RETRY_ERROR_DIALOG = "SHOW_RETRY_ERROR_DIALOG"
}
