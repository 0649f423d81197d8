/*
 * Applies a pending swift login choice at most once per in-flight flag. Mode 0 handles the
 * passphrase request and any other mode handles the logout request. Each compares the incoming
 * value with the stored setting from SwiftLoginCompat, clears its request when they match, and
 * otherwise claims its AtomicBoolean before acting.
 */
package app.login.bindings

import android.content.Intent
import androidx.lifecycle.Observer
import app.util2.clearLiveDataValue
import app.util2.toSecondaryAuthMode
import app.util2.toSwiftLogin
import com.calvodex.pam360.util.SwiftLogin
import com.calvodex.pam360.ui.personal.PersonalActivity
import swiftlogin.SwiftLoginCompat

class LoginStateObserver(
    private val mode: Int,
    private val fragment: SettingsFragment,
    private val viewModel: LoginViewModel
) : Observer<SwiftLogin?> {

    override fun onChanged(value: SwiftLogin?) {
        when (mode) {
            0 -> {
                value?.let { login ->
                    // make sure the source is available before the stored login is read
                    fragment.swiftLoginSource
                    val passphraseTrue = SwiftLoginCompat.getStoredSwiftLogin(true).toSwiftLogin()
                    // Because === compares references, only the very same instance counts as
                    // already stored.
                    if (passphraseTrue === login) {
                        // The request already matches the stored setting, so it is cleared and
                        // nothing is applied.
                        viewModel.passphraseRequest.clearLiveDataValue()
                        return
                    }
                    // compareAndSet lets only the caller that finds the flag false proceed, and
                    // every later delivery returns while the flag stays true.
                    if (!viewModel.passphraseRequestInFlight.compareAndSet(false, true)) {
                        return
                    }
                    // Without a passphrase validated this session, PersonalActivity is opened to
                    // validate it, and the choice is not applied here.
                    if (!fragment.personalPreferences.isPassphraseValidatedForThisSession()) {
                        val intent = Intent(fragment.requireContext(), PersonalActivity::class.java)
                        intent.putExtra("validate_passphrase", true)
                        // The outcome returns to the fragment under request code 7005.
                        fragment.startActivityForResult(intent, 7005, null)
                    } else {
                        fragment.applySwiftLoginSelection(login.toSecondaryAuthMode(), true)
                    }
                }
                Unit
            }
            else -> {
                value?.let { logoutNavigation ->
                    // make sure the source is available before the stored login is read
                    fragment.swiftLoginSource
                    val logoutTrue = SwiftLoginCompat.getStoredSwiftLogin(false).toSwiftLogin()
                    if (logoutTrue === logoutNavigation) {
                        viewModel.logoutRequest.clearLiveDataValue()
                        return
                    }
                    if (!viewModel.logoutInFlight.compareAndSet(false, true)) {
                        return
                    }
                    // Unlike the passphrase branch, the logout choice needs no passphrase
                    // validation.
                    fragment.applySwiftLoginSelection(logoutNavigation.toSecondaryAuthMode(), false)
                }
                Unit
            }
        }
    }
}
