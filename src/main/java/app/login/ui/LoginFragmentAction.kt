package app.login.ui

import android.view.View
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import app.login.LoginStep
import app.util2.clearText

/**
 * One class serves several fragment callbacks by action code. Codes 0 and 1 return a built dialog;
 * every other code returns Unit.
 */
class LoginFragmentAction(
    private val fragment: LoginFragment,
    private val action: Int
) : () -> Any {
    override fun invoke(): Any {
        when (action) {
            0 -> {
                val builder = d2.n_2(fragment.f0())
                val message = fragment.A(R.string.login_fragment_session_termination_progress_message)
                val params = builder.w as j.b_2
                params.f = message
                params.m = false
                return builder.g()
            }
            1 -> {
                val builder = d2.n_2(fragment.f0())
                val message = fragment.A(R.string.login_fragment_audit_sync_progress_message)
                val params = builder.w as j.b_2
                params.f = message
                params.m = false
                return builder.g()
            }
            2 -> {
                fragment.proceedWithLogin()
                return Unit
            }
            3 -> {
                fragment.viewModel.networkState.k(NetworkState.NOTHING)
                return Unit
            }
            4 -> {
                // Codes 4 and 5 do the same thing and both clear the login result.
                fragment.viewModel.loginResult.k(null)
                return Unit
            }
            5 -> {
                fragment.viewModel.loginResult.k(null)
                return Unit
            }
            else -> {
                // The flag is cleared before the UI is reset, so a repeat call skips this block.
                if (fragment.viewModel.isSessionValid) {
                    fragment.viewModel.isSessionValid = false
                    fragment.binding.loginViewFlipper.visibility = View.VISIBLE
                    fragment.binding.loginForm.passwordField.clearText()

                    fragment.updateLoginUi()
                }
                // Checked apart from the session flag, so the second-factor step goes back even
                // when no reset happened.
                if (fragment.viewModel.loginStep == LoginStep.SECOND_FACTOR) {
                    fragment.navigateBack()
                }
                return Unit
            }
        }
    }
}
