/*
 * Runs the positive action of a login dialog against the LoginFragment's view model, bindings and
 * preferences, with the mid code given at construction picking the action. Code 0 rechecks a
 * password change on the IO dispatcher. Codes 1 and 2 reload server details, and 1 first records
 * trust in a self-signed server. Code 3 returns to the server detail step. Any other code switches
 * to offline mode and hands navigation to the activity.
 */
package app.login.ui

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.ui.login.LoginActivity
import app.login.LoginStep
import app.util.clearSharedPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DialogClickListener(private val network: LoginFragment, private val mid: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mid) {
            0 -> {
                network.viewModel.let { viewModel ->
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.verifySuccessfulPasswordChange()
                    }
                }
            }
            1 -> {
                network.networkUtil.let {
                    it.loginPreferences.trustedServerFingerprint = it.serverUrl
                    it.loginPreferences.hasUserTrustedSelfSignedServer = true
                    // serverUrl is emptied only after its value has been copied into
                    // trustedServerFingerprint.
                    it.serverUrl = ""
                }
                network.viewModel.loginService = network.viewModel.loginServiceProvider.get()
                // A set server's saved URL is used first; otherwise the trimmed text of the server
                // name field is used, and the !! throws if that text is null.
                network.viewModel.loadServerDetails(
                    if (network.serverPreferences.isServerSet) {
                        network.serverPreferences.serverUrl
                    } else {
                        network.binding.serverDetailsBinder.serverNameField.text!!.trim().toString()
                    }
                )
            }
            2 -> {
                network.viewModel.loadServerDetails(
                    if (network.serverPreferences.isServerSet) {
                        network.serverPreferences.serverUrl
                    } else {
                        network.binding.serverDetailsBinder.serverNameField.text!!.trim().toString()
                    }
                )
            }
            3 -> {
                network.binding.splashProgressBar.visibility = View.GONE
                network.binding.loginViewFlipper.visibility = View.VISIBLE
                network.showStep(LoginStep.SERVER_DETAIL)
            }
            else -> {
                // Offline mode
                val context = network.requireContext()
                // Offline mode clears shared preferences, then resets both per-session flags and
                // copies the logged-in organization fields into the current ones.
                context.clearSharedPrefs()
                network.personalPreferences.isPassphraseValidatedForThisSession = false
                network.personalPreferences.isSwiftLoginEnablePromptShown = false
                network.settingsPreferences.offlineMode = true
                network.organizationPreferences.apply {
                    orgName = loggedInOrgName
                    orgId = loggedInOrgId
                    orgUrlName = loggedInOrgUrlName
                }
                network.viewModel.gsonUtil.userLanguage = network.viewModel.loginPreference.userLanguage
                (network.loginListener as LoginActivity?)?.navigateAfterOfflineLogin()
            }
        }
    }
}
