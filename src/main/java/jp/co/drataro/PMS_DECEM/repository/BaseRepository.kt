/*
 * Runs a Retrofit call with retries and turns the outcome into an ApiResponseHandler.
 * retryableApiCall sends each returned Response to handleApiSuccess, asks checkRetryNeeded whether
 * a thrown exception may be retried after 500 ms, and passes the last exception to
 * handleApiFailure. A bad result code is returned rather than thrown, so it is never retried.
 */
package jp.co.drataro.PMS_DECEM.repository

import java.net.UnknownHostException

import jp.co.drataro.PMS_DECEM.data.const_.ApiResponseConst
import jp.co.drataro.PMS_DECEM.network.ApiResponseHandler
import jp.co.drataro.PMS_DECEM.network.AppResponse
import jp.co.drataro.PMS_DECEM.util.Logger

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

import org.json.JSONException

import retrofit2.HttpException
import retrofit2.Response

/**
 * 【このファイルの公開先メンバ】
 * - BaseRepository
 *   - retryableApiCall: リトライ対応したメイン処理。
 *     - handleApiSuccess: APIのレスポンスを結果コードで判定する処理
 *     - checkRetryNeeded: 発生した例外がリトライ対象かどうかの判定
 *     - handleApiFailure: API呼び出しが例外で失敗したときの処理
 *
 * 【補足】
 * - BaseRepository は各Repositoryの親クラス
 */
abstract class BaseRepository {

    /**
     * ログ出力用のタグ(各Repositoryのクラス名)
     */
    private val TAG = this::class.java.simpleName

    // リトライ最大回数
    private val retryMaxCnt = 2

    //リトライ最大回数まで指定時間遅らせて再実行し、最終的には失敗として処理するためのメソッド
    suspend fun <T> retryableApiCall(call: RetryableApiCall<T>): ApiResponseHandler<T> {
        // リトライ回数を格納する変数
        var retryCount = 0

        // 最後に発生した例外
        var lastException: Throwable? = null

        // With retryMaxCnt at 2 the call runs at most three times: failures at counts 0 and 1 each
        // wait 500 ms and retry, and a third failure at count 2 breaks, so the total wait is at
        // most 1000 ms plus the calls themselves.
        while (retryCount <= retryMaxCnt) {
            // When the calling scope is cancelled, ensureActive throws its cancellation instead of
            // ending as an Error.
            try {
                // API呼び出しの結果を ApiResponseHandler に変換して返す
                return handleApiSuccess(call.request())
            } catch (e: Throwable) {
                // A TimeoutCancellationException from a timeout inside request does not cancel
                // this context, so it passes this check and stays retryable.
                currentCoroutineContext().ensureActive()
                lastException = e

                // リトライ対象外、またはリトライ最大回数に達した場合は失敗として処理する
                if (!checkRetryNeeded(e) || retryCount >= retryMaxCnt) {
                    // Breaking here skips the delay, so a non-retryable error such as
                    // UnknownHostException reaches handleApiFailure after a single attempt.
                    break
                }

                // リトライ回数を1追加
                retryCount++

                //500ms待機
                delay(500)
            }
        }

        // リトライしないエラーハンドリングやエラーダイアログの呼出処理をするメソッド(handleApiFailure)へ
        return handleApiFailure(
            lastException ?: IllegalStateException("Unknown error occurred"),
            call.callerClassName
        )
    }

    // 結果コードが "200" のときのみ成功として扱う
    protected fun <T> handleApiSuccess(response: Response<AppResponse<T>>): ApiResponseHandler<T> {
        // - resultはAppResponseの結果コードが入ったリストの先頭
        val result = response.body()?.result?.first()
        // The URL comes from the raw request, so it is logged even with a null body.
        val requestUrl = response.raw().request().url().uri().toString()

        // このスコープではresultCodeかnull次点で空文字を返す
        val resultCode = result?.resultCode ?: ""
        Logger.d(TAG, "response $response")
        Logger.d(TAG, "result:$result")
        Logger.d(TAG, "requestUrl:$requestUrl")

        // Any code other than RESULT_CODE becomes an Error carrying the server's first message,
        // which may be null. An empty result list instead makes first() throw, and
        // retryableApiCall ends that without retry.
        return when (resultCode) {
            // Success keeps the whole body, so callers see every Result entry and the content, not
            // just the first entry.
            ApiResponseConst.RESULT_CODE -> {
                // 成功結果データを自身に格納し、上位のレイヤーに返す
                ApiResponseHandler.Success(response.body())
            }
            else -> ApiResponseHandler.Error(
                AppResponse.ErrorResult(ApiResponseConst.SHOW_RETRY_ERROR_DIALOG, result?.message)
            )
        }
    }

    // 発生した例外がリトライ対象かどうかを判定するメソッド
    protected fun checkRetryNeeded(exception: Throwable): Boolean {
        Logger.d("checkRetryNeeded", "exception:$exception")
        // Only these three types are retried; an UnknownHostException or a NoSuchElementException
        // returns false.
        return when (exception) {
            // * タイムアウト
            // * JSONの解析エラー
            // * HTTPステータスコードのエラー
            is TimeoutCancellationException -> true
            is JSONException -> true
            is HttpException -> true
            else -> false
        }
    }

    // リトライしない、またはリトライしても失敗したときのエラーハンドリング処理
    protected fun handleApiFailure(exception: Throwable, callFrom: String): ApiResponseHandler.Error {
        Logger.d("handleApiFailure", "call from  $callFrom / exception:$exception")

        // ドメインなどが不明なホストのときはリトライ可能なエラーダイアログを表示する
        val errorType: String
        // Only UnknownHostException maps to SHOW_RETRY_ERROR_DIALOG. A
        // TimeoutCancellationException that used up all three attempts still ends as
        // SHOW_ERROR_DIALOG.
        when (exception) {
            is UnknownHostException -> {
                errorType = ApiResponseConst.SHOW_RETRY_ERROR_DIALOG
            }
            else -> {
                errorType = ApiResponseConst.SHOW_ERROR_DIALOG
            }
        }

        // The message is the same fixed text for every exception, and exception details reach only
        // the log.
        return ApiResponseHandler.Error(
            AppResponse.ErrorResult(
                errorType,
                "通信に失敗しました。お手数をおかけしますが、電波状況の良いところでお試しいただくか、しばらく時間を置いてから再度お試しください。"
            )
        )
    }
}
