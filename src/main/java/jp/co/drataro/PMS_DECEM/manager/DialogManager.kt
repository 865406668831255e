package jp.co.drataro.PMS_DECEM.manager

import android.content.Context
import androidx.appcompat.app.AlertDialog
import jp.co.drataro.PMS_DECEM.R

object DialogManager {
    /**
     * One button (the OK text unless given); its tap closes the dialog and runs onPositiveClicked.
     * Nothing is shown without a context.
     */
    fun showSingleButtonDialog(
        context: Context?,
        title: String = "",
        message: String,
        buttonText: String? = null,
        onPositiveClicked: () -> Unit
    ) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonText ?: context.getString(R.string.common_ok)) { _, _ -> onPositiveClicked() }
            .show()
    }
}
