/*
 * Pins how retryableApiCall treats failures: timeouts, JSONException and HttpException are tried
 * three times in all and end in SHOW_ERROR_DIALOG, a retry that answers returns Success, and any
 * other failure is not retried. The run helper counts how many times the wrapped lambda is called.
 */
package jp.co.drataro.PMS_DECEM

import java.io.IOException
import java.net.UnknownHostException
import jp.co.drataro.PMS_DECEM.network.ApiResponseHandler
import jp.co.drataro.PMS_DECEM.network.AppResponse
import jp.co.drataro.PMS_DECEM.repository.BaseRepository
import jp.co.drataro.PMS_DECEM.repository.RetryableApiCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.ResponseBody
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class BaseRepositoryTest {
    /**
     * An empty subclass is enough to reach BaseRepository's own retryableApiCall.
     */
    private val repository = object : BaseRepository() {}

    /** Calls that throw failure until the answer; gives the result and how many calls were made. */
    private fun run(failure: () -> Throwable, answer: Response<AppResponse<String>>? = null): Pair<ApiResponseHandler<String>, Int> {
        var calls = 0
        val result = runBlocking {
            repository.retryableApiCall(RetryableApiCall({
                // With an answer, the first call throws and the second answers; without one, every
                // call throws.
                calls++
                if (answer != null && calls == 2) answer else throw failure()
            }, "test"))
        }
        return result to calls
    }

    /**
     * A successful response with one result whose code is the argument and whose content is
     * "content".
     */
    private fun ok(code: String) = Response.success(AppResponse(listOf(AppResponse.Result(code, "message $code", "")), "content"))

    private fun errorType(result: ApiResponseHandler<String>) = (result as ApiResponseHandler.Error).errorResult.errorType

    @Test
    fun timeoutsJsonAndHttpErrorsAreTriedThreeTimesThenShowTheErrorDialog() {
        // A real TimeoutCancellationException, made by letting a 1 ms timeout end a 100 ms delay.
        val timeout = runCatching { runBlocking { withTimeout(1) { delay(100) } } }.exceptionOrNull()!!
        // HTTP 500 with an empty body.
        val http = HttpException(Response.error<Any>(500, ResponseBody.create(null, "")))
        for (failure in listOf(timeout, JSONException("bad"), http)) {
            val (result, calls) = run({ failure })
            assertEquals(3, calls)
            assertEquals("SHOW_ERROR_DIALOG", errorType(result))
        }
    }

    @Test
    fun aRetryThatAnswersSucceeds() {
        val (result, calls) = run({ JSONException("bad") }, ok("200"))
        assertEquals(2, calls)
        assertEquals("content", (result as ApiResponseHandler.Success).data!!.content)
    }

    @Test
    fun otherFailuresAreNotRetriedAndAnUnknownHostShowsTheRetryDialog() {
        val (other, otherCalls) = run({ IOException("refused") })
        assertEquals(1, otherCalls)
        assertEquals("SHOW_ERROR_DIALOG", errorType(other))
        // UnknownHostException is itself an IOException, yet only it gets SHOW_RETRY_ERROR_DIALOG;
        // neither one is retried.
        val (unknownHost, unknownHostCalls) = run({ UnknownHostException("no host") })
        assertEquals(1, unknownHostCalls)
        assertEquals("SHOW_RETRY_ERROR_DIALOG", errorType(unknownHost))
    }
}
