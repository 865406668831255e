package jp.co.drataro.PMS_DECEM.network

/*
 * API結果のハンドリングを扱うクラスです！
 * 成功時は AppResponse<T> を持つ Success、失敗時は Error を返して各場所毎にエラーハンドリングを実現します。
 */
sealed class ApiResponseHandler<out T> {
    /**
     * data is nullable to match Response.body(), but handleApiSuccess only builds Success from a
     * body whose first resultCode is "200".
     */
    data class Success<T>(val data: AppResponse<T>?) : ApiResponseHandler<T>()
    /**
     * Typed as Nothing so that, with out T, one Error fits any ApiResponseHandler<T>.
     */
    data class Error(val errorResult: AppResponse.ErrorResult) : ApiResponseHandler<Nothing>()
}
