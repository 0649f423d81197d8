/*
 * Handles the two SAML login dialog buttons by action code: code 0 stops the web view and exits
 * SAML login through the host, and any other code starts logout behind a progress message.
 */
package app.login.ui

import android.content.DialogInterface
import com.calvodex.pam360.R
import app.util.LoginHostActions

class LogoutDialogClickListener(
    private val fragment: SamlLoginFragment,
    private val action: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                fragment.binding.webView.stopLoading()
                val host = fragment.loginHost
                if (host != null) {
                    LoginHostActions.exitSamlLogin(host, 2)
                }
            }
            else -> {
                // Progress is shown before logout starts; LoginStateObserver2 dismisses it once
                // logout reports SUCCESS.
                val progressMessage = fragment.A(R.string.common_logout_progress_message)
                fragment.showProgress(progressMessage)
                fragment.viewModel.logout()
            }
        }
    }
}
