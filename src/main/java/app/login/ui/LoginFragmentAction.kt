/*
 * Runs one of several LoginFragment callbacks, chosen by the action code given at construction, so
 * one class can stand in for many lambdas. Codes 0 and 1 return non-cancelable progress dialogs
 * for session termination and audit sync. Code 2 continues the login, and codes 3 to 5 reset
 * LiveData on the view model. Any other code undoes a valid-session state and leaves the MFA step.
 */
package app.login.ui

import android.view.View
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import app.login.LoginStep
import app.util2.clearText
import app.dialog.AlertDialogHelper

class LoginFragmentAction(
    private val fragment: LoginFragment,
    private val action: Int
) : () -> Any {
    override fun invoke(): Any {
        when (action) {
            0 -> {
                val message = fragment.getString(R.string.login_fragment_session_termination_progress_message)
                return AlertDialogHelper.createProgressDialog(fragment.requireContext(), message).apply { setCancelable(false) }
            }
            1 -> {
                val message = fragment.getString(R.string.login_fragment_audit_sync_progress_message)
                return AlertDialogHelper.createProgressDialog(fragment.requireContext(), message).apply { setCancelable(false) }
            }
            2 -> {
                fragment.proceedWithLogin()
                return Unit
            }
            // Observers now see NOTHING in place of the last error value.
            3 -> {
                fragment.viewModel.errorLiveData.value = NetworkState.NOTHING
                return Unit
            }
            // Codes 4 and 5 act the same way: each clears the authentication result to null.
            4 -> {
                fragment.viewModel.authResultLiveData.value = null
                return Unit
            }
            5 -> {
                fragment.viewModel.authResultLiveData.value = null
                return Unit
            }
            else -> {
                // Runs only while the session is marked valid: the flag is cleared, the login
                // flipper is shown, the password is emptied and the UI refreshed, so a repeat call
                // does nothing here.
                if (fragment.viewModel.isSessionValid) {
                    fragment.viewModel.isSessionValid = false
                    fragment.binding.loginViewFlipper.visibility = View.VISIBLE
                    fragment.binding.credentialsBinder.passwordInput.clearText()

                    fragment.updateLoginUi()
                }
                // Checked separately from the session flag, so being on the MFA step always
                // navigates back.
                if (fragment.viewModel.loginStep == LoginStep.MFA) {
                    fragment.navigateBack()
                }
                return Unit
            }
        }
    }
}
