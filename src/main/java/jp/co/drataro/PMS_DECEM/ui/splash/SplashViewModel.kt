/*
 * Fetches the latest app version on an IO coroutine and parses the response content with Gson into
 * LatestAppVersionResponse. On success it stores the guidance text and posts whether an update is
 * forced. On failure it posts the error result to _errorResult.
 */
package jp.co.drataro.PMS_DECEM.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import jp.co.drataro.PMS_DECEM.data.request.LatestAppVersionRequest
import jp.co.drataro.PMS_DECEM.data.responce.LatestAppVersionResponse
import jp.co.drataro.PMS_DECEM.network.ApiResponseHandler
import jp.co.drataro.PMS_DECEM.repository.system.SystemRepositoryImpl
import jp.co.drataro.PMS_DECEM.ui.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashViewModel : BaseViewModel() {
    private var _isForceUpdate: MutableLiveData<Boolean> = MutableLiveData()
    val isForceUpdate: LiveData<Boolean> = _isForceUpdate
    var updateGuidance = ""

    /**
     * 最新のアプリバージョンを取得
     */
    fun getLatestAppVersion() {
        // Because the work runs off the main thread, results are sent with postValue rather than
        // setValue.
        CoroutineScope(Dispatchers.IO).launch {
            val repository = SystemRepositoryImpl()
            val request = LatestAppVersionRequest()
            when (val result = repository.getLatestVersionRequest(request)) {
                is ApiResponseHandler.Success -> {
                    val responseString = result.data?.content
                    val response = Gson().fromJson(
                        responseString,
                        LatestAppVersionResponse::class.java
                    )
                    // Literal backslash-n pairs in the text become real line breaks, so "A\\nB"
                    // shows as two lines. The text is set before the post, so the dialog reads the
                    // new guidance.
                    updateGuidance = response.updateGuidance.replace("\\n", "\n")
                    // Only the value 1 counts as forced; any other number posts false and lets the
                    // splash continue.
                    _isForceUpdate.postValue(response.isForceUpdate == 1)

                }

                is ApiResponseHandler.Error -> {
                    _errorResult.postValue(result.errorResult)
                }
            }

        }
    }
}
