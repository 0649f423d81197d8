/*
 * Observes login progress for the Duo screen. Type 0 takes API results: a success without a second
 * factor completes the login through the view model, and API or network errors go to
 * setErrorState. Any other type takes navigation states: loading shows progress, and success
 * dismisses the progress dialog and tells the LoginActivity to continue offline or online. Failure
 * shows an API error and makes cancelAction a retry that refetches the second factor.
 */
package app.login.ui

import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.ui.login.LoginActivity
import app.result.ApiError
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult

class LoginStateObserver(private val owner: DuoAuthFragment, private val observerType: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (observerType != 0) {
            val state = value as NetworkState?
            when (state) {
                NetworkState.LOADING -> owner.showProgress(owner.getString(R.string.common_login_progress_message))
                NetworkState.SUCCESS -> {
                    if (owner.progressDialog.value.isShowing) {
                        owner.progressDialog.value.dismiss()
                    }
                    if (owner.viewModel.isOfflineMode) {
                        // activityListener must be a LoginActivity, or the cast throws
                        // ClassCastException.
                        owner.activityListener?.let { (it as LoginActivity).onOfflineLogin() }
                    } else {
                        owner.activityListener?.let { (it as LoginActivity).onOnlineLogin() }
                    }
                }
                NetworkState.FAILED -> {
                    owner.cancelAction = DialogAction(owner, 1)
                    owner.setErrorState(owner.getString(R.string.general_settings_api_failure_alert_prompt), true)
                    // Setting NOTHING means that a re-delivered value falls to the else branch
                    // instead of repeating the failure handling.
                    owner.viewModel.navigationLiveData.value = NetworkState.NOTHING
                }
                else -> Unit
            }
        } else {
            // A null result is ignored, and a success whose details enable a second factor does
            // nothing here.
            val result = value as Result2<*>? ?: return
            if (result is SuccessResult<*>) {
                val details = result.data as AuthenticationDetails
                if (!details.isSecondFactorEnabled) {
                    owner.viewModel.onLoginSuccess(details, false)
                }
            } else if (result is ApiError) {
                owner.setErrorState(result.message, true)
            } else if (result is NetworkFailure) {
                owner.setErrorState(result.message, true)
            }
        }
    }
}
