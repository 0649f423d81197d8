/*
 * Turns a dialog button press into one of three settings actions chosen by mode. Mode 0 clears the
 * offline cache and any mode other than 0 or 1 clears the personal passwords' cache, both through
 * SessionSyncCoroutine. Mode 1 starts an asynchronous logout and forwards its result into
 * combinedResult.
 */
package app.login.bindings

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.Observer
import kotlinx.coroutines.launch

class DialogClickListener(private val mode: Int, private val fragment: SettingsFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val viewModel = fragment.settingsViewModel
                // Launched in viewModelScope, so the clear keeps running after the dialog closes
                // and is cancelled when the view model is cleared.
                viewModel.viewModelScope.launch {
                    SessionSyncCoroutine(viewModel, 0).syncSession()
                }
            }
            1 -> {
                val viewModel = fragment.settingsViewModel
                viewModel.combinedResult.addSource(
                    viewModel.logoutDelegate.logoutAsync(viewModel.context, viewModel.viewModelScope),
                    Observer { viewModel.combinedResult.value = it }
                )
            }
            else -> {
                val viewModel = fragment.settingsViewModel
                viewModel.viewModelScope.launch {
                    SessionSyncCoroutine(viewModel, 1).syncSession()
                }
            }
        }
    }
}
