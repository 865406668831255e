/*
 * A view model for WebViewFragment that adds nothing to BaseViewModel.
 */
package jp.co.drataro.PMS_DECEM.ui.webView

import jp.co.drataro.PMS_DECEM.ui.base.BaseViewModel

class WebViewViewModel : BaseViewModel()
