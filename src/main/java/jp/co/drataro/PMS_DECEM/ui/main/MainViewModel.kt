/*
 * Empty view model for MainActivity that adds nothing to BaseViewModel.
 */
package jp.co.drataro.PMS_DECEM.ui.main

import jp.co.drataro.PMS_DECEM.ui.base.BaseViewModel

class MainViewModel : BaseViewModel() {
}
