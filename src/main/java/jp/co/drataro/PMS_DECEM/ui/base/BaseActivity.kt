/*
 * Base activity that shows dialogs for errors posted to its view model's error LiveData, and that
 * ignores the device back button. Observing starts in onCreate. Once a non-empty error type has
 * been handled, the error is replaced with an empty one.
 */
package jp.co.drataro.PMS_DECEM.ui.base

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.data.const_.ApiResponseConst
import jp.co.drataro.PMS_DECEM.manager.DialogManager
import jp.co.drataro.PMS_DECEM.network.AppResponse
import jp.co.drataro.PMS_DECEM.util.Logger

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    open val TAG = javaClass.simpleName
    /**
     * Read in onCreate right after super.onCreate, so a subclass must be able to supply it by that
     * point.
     */
    protected abstract val viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeError()

        // Enabled from creation, so every back press reaches this empty handler and never reaches
        // the default finish behaviour.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // 端末の戻るボタンを無効化（処理をスキップ）
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun observeError() {
        // The activity is the lifecycle owner, so dialogs are shown only while it is at least
        // started, and the latest value is delivered again when it restarts.
        viewModel.getErrorResult().observe(this, Observer { errorResult ->
            Logger.d(
                TAG, "errorType = ${errorResult.errorType}, errorMessage = ${errorResult.errorMessage}"

            )
            when {
                // An empty type also arrives right after the clearing step below posts
                // ErrorResult("", null); it does nothing and is not cleared again, so setting and
                // observing do not loop.
                errorResult.errorType.isNullOrEmpty() -> {

                }

                else -> when (errorResult.errorType) {
                    // This type is logged and then cleared, with no dialog shown.
                    ApiResponseConst.DOMAIN_FAILED -> {

                    }

                    ApiResponseConst.SHOW_ERROR_DIALOG -> {
                        if (errorResult.errorMessage != "") {
                            DialogManager.showSingleButtonDialog(
                                this,
                                message = errorResult.errorMessage.toString(),
                                onPositiveClicked = { }
                            )
                        }
                    }

                    ApiResponseConst.SHOW_RETRY_ERROR_DIALOG -> {
                        Logger.d(TAG, "retryApiCall()")
                        // A null message falls back to the network error string resource; an empty
                        // message is passed through unchanged.
                        val dialogMessage =
                            errorResult.errorMessage
                                ?: resources.getString(R.string.dialog_network_error_message)
                        // The dialog's only button calls retryApiCall, so subclasses decide what a
                        // retry does.
                        DialogManager.showSingleButtonDialog(
                            this,
                            "",
                            message = dialogMessage,
                            onPositiveClicked = { retryApiCall() }
                        )
                    }

                }
            }
            // A handled error is cleared, so it is not shown again to the next observer.
            if (errorResult.errorType.isNotEmpty()) viewModel.setErrorResult(AppResponse.ErrorResult("", null))
        })
    }

    /**
     * Does nothing unless a subclass overrides it; it is called only from the retry error dialog.
     */
    protected open fun retryApiCall() {}


}
