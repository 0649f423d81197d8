/*
 * Reacts to values the settings screen observes, and the mode picks how. Mode 0 takes a nullable
 * Boolean: any non-null value refreshes the sync options and rebinds the offline state. Any other
 * mode takes a NetworkState: it shows progress, shows an alert on failure, or moves to the login
 * screen on success.
 */
package app.login.bindings

import app.dialog.AlertDialogHelper
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.ui.login.LoginActivity
import android.content.Intent
import webclient.DialogActionCallback

class LoginResultHandler(
    private val mode: Int,
    private val fragment: SettingsFragment,
    private val viewModel: LoginViewModel
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                (value as Boolean?)?.let {
                    fragment.syncRefreshOptions()
                    viewModel.offlineModeDelegate.getOfflineState().baseBindInChecked(null)
                }
                Unit
            }
            else -> {
                (value as NetworkState?)?.let { state ->
                    when (state) {
                        NetworkState.LOADING -> fragment.deferredHelper.show()
                        NetworkState.FAILED, NetworkState.NETWORK_ERROR -> {
                            // The progress helper is dismissed before the alert appears, and only
                            // if it is showing.
                            if (fragment.deferredHelper.isShowing()) {
                                fragment.deferredHelper.dismiss()
                            }
                            val ctx = fragment.requireContext()
                            // The alert text is the failed state's own message.
                            AlertDialogHelper.showAlertDialog(ctx, state.message, null, false, null, null, null, null, null, null, DialogActionCallback(viewModel, 4))
                        }
                        NetworkState.SUCCESS -> {
                            val owner = fragment.settingsHelper.owner
                            // The login screen is started from the owner's context, then the
                            // hosting activity finishes so the settings screen is not left on the
                            // back stack.
                            owner.startActivity(Intent(owner.requireContext(), LoginActivity::class.java))
                            owner.requireActivity().finish()
                        }
                        else -> Unit
                    }
                }
                Unit
            }
        }
    }
}
