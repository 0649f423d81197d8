/*
 * Observes login LiveData values for SamlLoginFragment, and the action code decides how each value
 * is cast and handled. Code 0 takes a Result2 from authentication, code 1 a NetworkState for the
 * login flow, and any other code a NetworkState from logout. Success hands the details to the view
 * model. Failures and final states show alerts, dismiss progress, or leave SAML login through the
 * host.
 */
package app.login.ui

import app.dialog.AlertDialogHelper
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.ui.login.LoginActivity
import app.util.LoginHostActions
import app.certs.DialogCancelListener
import app.result.ApiError
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult

class LoginStateObserver2(
    private val fragment: SamlLoginFragment,
    private val action: Int
) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        when (action) {
            0 -> {
                // The value is cast to Result2 unchecked. Success passes its data as
                // AuthenticationDetails with false, both error kinds show their message through
                // setErrorState, and other result types are ignored.
                val result = o as Result2<*>
                when (result) {
                    is SuccessResult -> {
                        fragment.viewModel.onLoginSuccess(result.data as AuthenticationDetails, false)
                    }
                    is ApiError -> fragment.setErrorState(result.message, true)
                    is NetworkFailure -> fragment.setErrorState(result.message, true)
                    else -> {
                    }
                }
            }
            1 -> {
                // A null state is ignored.
                val state = o as NetworkState?
                if (state != null) {
                    // Branch indices come from the generated enum switch table
                    when (SamlLoginFragmentWhenMappings.`$EnumSwitchMapping$0`[state.ordinal]) {
                        // The first two mapped states show the state's message in an alert, whose
                        // cancel goes to DialogCancelListener with code 3.
                        1, 2 -> {
                            AlertDialogHelper.showAlertDialog(
                                fragment.f0(),
                                state.message,
                                null,
                                false,
                                null,
                                null,
                                null,
                                null,
                                null,
                                DialogCancelListener(fragment, 3),
                                null
                            )
                        }
                        // The third mapped state dismisses progress and exits SAML login with code
                        // 2; when no host is attached, only the dismissal happens.
                        3 -> {
                            fragment.dismissProgress()
                            val host = fragment.loginHost
                            if (host != null) {
                                LoginHostActions.exitSamlLogin(host, 2)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            else -> {
                // Only SUCCESS acts: progress is dismissed and the host, cast to LoginActivity,
                // logs out; every other state, null included, is ignored.
                if (o as NetworkState? == NetworkState.SUCCESS) {
                    fragment.dismissProgress()
                    val host = fragment.loginHost
                    if (host != null) {
                        (host as LoginActivity).onLogout()
                    }
                }
            }
        }
    }
}
