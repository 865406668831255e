/*
 * Holds the latest error result as LiveData for the base activity and fragment to observe;
 * subclasses post through _errorResult, and views clear it through setErrorResult.
 */
package jp.co.drataro.PMS_DECEM.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import jp.co.drataro.PMS_DECEM.network.AppResponse

open class BaseViewModel : ViewModel() {
    protected val _errorResult = MutableLiveData<AppResponse.ErrorResult>()

    fun getErrorResult(): LiveData<AppResponse.ErrorResult> {
        return _errorResult
    }

    fun setErrorResult(result: AppResponse.ErrorResult) {
        // Assigning value directly means this must be called on the main thread.
        _errorResult.value = result
    }
}
