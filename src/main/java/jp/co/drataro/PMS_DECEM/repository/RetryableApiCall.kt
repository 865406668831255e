package jp.co.drataro.PMS_DECEM.repository

import jp.co.drataro.PMS_DECEM.network.AppResponse

import retrofit2.Response

/**
 * 【このファイルの公開先メンバ】
 * - RetryableApiCall
 *   - request: リトライ対象のAPI呼び出し。suspend ラムダ式で渡す
 *   - callerClassName: 呼び出し元のクラス名。失敗時のログに出力される
 */
data class RetryableApiCall<T>(
    val request: suspend () -> Response<AppResponse<T>>,
    val callerClassName: String
)
