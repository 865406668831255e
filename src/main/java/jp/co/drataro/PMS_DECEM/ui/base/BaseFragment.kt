/*
 * Base fragment that logs each lifecycle step and shows dialogs for errors posted to its view
 * model's error LiveData. It also gives subclasses access to navigation and shared state by
 * casting its host activity to MainActivity. The error handling matches the activity base class,
 * with one difference: a retry dialog with a null message gets an empty message instead of the
 * resource string.
 */
package jp.co.drataro.PMS_DECEM.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavOptions

import jp.co.drataro.PMS_DECEM.R
import jp.co.drataro.PMS_DECEM.data.const_.ApiResponseConst
import jp.co.drataro.PMS_DECEM.databinding.ActivityMainBinding
import jp.co.drataro.PMS_DECEM.manager.DialogManager
import jp.co.drataro.PMS_DECEM.network.AppResponse
import jp.co.drataro.PMS_DECEM.ui.main.MainActivity
import jp.co.drataro.PMS_DECEM.ui.main.MainViewModel
import jp.co.drataro.PMS_DECEM.util.Logger

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    val TAG = javaClass.simpleName
    /**
     * First read in onViewCreated, so it must be ready by the time the view exists.
     */
    protected abstract val viewModel: VM


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.d(TAG, "lifecycle: $currentFragmentNameForLifecycle: onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Observing starts here because viewLifecycleOwner is only available once the view has been
     * created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeError()

        Logger.d(TAG, "lifecycle: $currentFragmentNameForLifecycle: onViewCreated")
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "lifecycle: $currentFragmentNameForLifecycle: onResume")
    }

    /**
     * On the teardown steps the log comes before super, so it is written before the framework
     * tears anything down.
     */
    override fun onPause() {
        Logger.d(TAG, "lifecycle: $currentFragmentNameForLifecycle: onPause")
        super.onPause()
    }

    override fun onStop() {
        Logger.d(TAG, "lifecycle: $currentFragmentNameForLifecycle: onStop")
        super.onStop()
    }

    /*
        This method is guaranteed to be called before onDestroy().
     */
    override fun onDestroyView() {
        Logger.d(TAG, "lifecycle: $currentFragmentNameForLifecycle: onDestroyView")
        super.onDestroyView()
    }

    override fun onDestroy() {
        Logger.d(TAG, "lifecycle: $currentFragmentNameForLifecycle: onDestroy")
        super.onDestroy()
    }

    private fun observeError() {
        // The observer is tied to the view lifecycle, so it is removed in onDestroyView and added
        // again in each onViewCreated. LiveData sends its latest value to a new observer, so a
        // handled error is cleared below and is not shown again when the view is recreated.
        viewModel.getErrorResult().observe(viewLifecycleOwner, Observer { errorResult ->
            Logger.d(
                TAG, "errorType = ${errorResult.errorType}, errorMessage = ${errorResult.errorMessage}"
            )
            when {
                // An empty type also arrives right after the clearing step below posts
                // ErrorResult("", null); it is skipped and not cleared again, so there is no loop.
                errorResult.errorType.isNullOrEmpty() -> {

                }

                else -> when (errorResult.errorType) {
                    ApiResponseConst.DOMAIN_FAILED -> {

                    }

                    ApiResponseConst.SHOW_ERROR_DIALOG -> {
                        if (errorResult.errorMessage != "") {
                            // Passes the nullable context, whereas the retry dialog below uses
                            // requireActivity, which throws if the fragment is not attached.
                            DialogManager.showSingleButtonDialog(
                                context,
                                message = errorResult.errorMessage.toString(),
                                onPositiveClicked = { }
                            )
                        }
                    }

                    ApiResponseConst.SHOW_RETRY_ERROR_DIALOG -> {
                        Logger.d(TAG, "retryApiCall()")
                        // A null message becomes an empty message here, which differs from
                        // BaseActivity's fallback to a string resource.
                        val dialogMessage =
                            errorResult.errorMessage
                                ?: ""
                        DialogManager.showSingleButtonDialog(
                            requireActivity(),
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
     * Does nothing unless a subclass overrides it; the retry dialog's button calls it.
     */
    protected open fun retryApiCall() {}


    /**
     * This and the helpers below cast the host activity to MainActivity, so they throw if the
     * fragment is detached or hosted by another activity.
     */
    fun getNavController(): NavController {
        return (activity as MainActivity).navController
    }

    /**
     * Passed to navigate, this pops the back stack down to the entry with id nav_host_fragment and
     * keeps that entry, because inclusive is false.
     */
    fun getAllPopOption(): NavOptions{
        return NavOptions.Builder().setPopUpTo(R.id.nav_host_fragment, false).build()
    }

    fun getMainBinding(): ActivityMainBinding? {
        return (activity as MainActivity).getMainBinding()
    }

    fun getMainViewModel(): MainViewModel {
        return (activity as MainActivity).getMainViewModel()
    }

    protected fun getCurrentDisplayedFragmentName(): String {
        // If MainActivity returns null, the safe-call chain yields null and toString turns it into
        // the text "null" rather than throwing.
        return (activity as MainActivity).getCurrentDisplayedFragmentName()?.javaClass?.simpleName.toString()
    }

    /**
     * Resolves to the runtime subclass name, for example a subclass named HomeFragment logs
     * "lifecycle: HomeFragment: onResume".
     */
    private val currentFragmentNameForLifecycle: String
        get() = javaClass.simpleName
}
