/*
 * Wraps each reply as a list of Result entries plus typed content, while BaseRepository builds
 * ErrorResult on the client side.
 */
package jp.co.drataro.PMS_DECEM.network

/**
 * 【このファイルの公開先メンバ】
 * - AppResponse
 * - AppResponse.Result
 * - AppResponse.ErrorResult
 *
 * - API結果のResponse型です！ T はContent型.
 */
data class AppResponse<out T>(
    val result: List<Result>,
    val content: T
) {
    /**
     * handleApiSuccess reads only the first entry's resultCode and message.
     */
    data class Result(
        val resultCode: String,
        val message: String,
        val column: String
    )

    data class ErrorResult(
        val errorType: String,
        val errorMessage: String?  // 結果が取得できない場合はnull
    )
}
