/*
 * Observes network states on the passphrase screen. Type 0 follows a logout: while it loads, a
 * progress bar replaces the logout button and proceed is disabled. Its success restarts
 * LoginActivity in a fresh task, and its failure shows the message and clears the passphrase. Any
 * other type follows a passphrase reset: loading swaps the proceed button for a progress bar,
 * success tells the fragment, and failure shows the message and nulls the pending reset value.
 */
package app.login.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.util2.clearText
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.ui.login.LoginActivity

class NetworkStateObserver(private val owner: PassphraseFragment, private val passphraseViewModel: LoginViewModel?, private val stateType: Int) : (NetworkState?) -> Unit {
    override fun invoke(state: NetworkState?) {
        if (stateType == 0) {
            state?.let { networkState ->
                owner.binding.proceedButton.isEnabled = owner.passphrasePreference.failedAttempts < 5 && networkState != NetworkState.LOADING
                owner.binding.logoutButton.visibility = if (networkState == NetworkState.LOADING) View.INVISIBLE else View.VISIBLE
                owner.binding.logoutProgressBar.visibility = if (networkState != NetworkState.LOADING) View.GONE else View.VISIBLE
                when (networkState) {
                    NetworkState.SUCCESS -> {
                        val fragment = owner.passphraseHelper.fragment
                        val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                        // NEW_TASK with CLEAR_TASK discards the existing back stack, so back
                        // cannot return to this screen, and the current activity is finished as
                        // well.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        fragment.startActivity(intent)
                        fragment.requireActivity().finish()
                    }
                    // A failed logout shows its message and clears the entered passphrase.
                    NetworkState.FAILED -> {
                        Toast.makeText(owner.context, networkState?.message, Toast.LENGTH_LONG).show()
                        // Both failure branches require a non-null passphraseViewModel, because !!
                        // throws on null.
                        passphraseViewModel!!.passphraseField.clearText()
                    }
                    else -> Unit
                }
            }
        } else {
            state?.let { networkState ->
                owner.binding.proceedButton.visibility = if (networkState == NetworkState.LOADING) View.INVISIBLE else View.VISIBLE
                owner.binding.proceedProgressBar.visibility = if (networkState == NetworkState.LOADING) View.VISIBLE else View.GONE
                if (networkState == NetworkState.SUCCESS) {
                    Toast.makeText(owner.requireContext(), R.string.passphrase_fragment_reset_success_prompt, Toast.LENGTH_SHORT).show()
                    owner.onPassphraseReset()
                } else if (networkState == NetworkState.FAILED) {
                    Toast.makeText(owner.context, networkState?.message, Toast.LENGTH_LONG).show()
                    passphraseViewModel!!.resetPassphrase.value = null
                }
            }
        }
    }
}
