package app.swiftlogin

import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth.SecondaryAuthMode
import app.util.AppServices
import app.dialog.showSpinnerBottomSheet
import app.util2.fetchSupportedBiometrics
import app.util2.getDisplayName
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.zoho.authentication.activities.AuthenticationActivity

/**
 * The app's quick unlock over the sign-in SDK: the mode chosen for the vault passphrase (key
 * "pam_swift_key") or the personal passphrase ("pam_personal_swift_key"), and the SDK's unlock screen,
 * which hands the kept passphrase back (request 7006, or 7004 for the personal one).
 */
class SwiftLoginCompat(private val fragment: Fragment, private val passphrasePreferences: PassphrasePreferences) {

    private fun alias(isPersonal: Boolean) = if (isPersonal) "pam_personal_swift_key" else "pam_swift_key"

    fun getSecondaryAuthMode(isPersonal: Boolean): SecondaryAuthMode =
        AppServices.secondaryAuthManager().enrolledModes[alias(isPersonal)] ?: SecondaryAuthMode.NO_SECONDARY_AUTH_MODE_SELECTED

    /** Keeps [mode] as the vault passphrase's quick unlock, with the passphrase under its key. */
    fun saveLogin(mode: SecondaryAuthMode, isDialogApplyButtonClicked: Boolean = true) {
        AppServices.secondaryAuthManager().enrolledModes[alias(false)] = mode
        AppServices.keys[alias(false)] = passphrasePreferences.passphrase.toByteArray()
    }

    /** Opens the SDK's unlock screen when a mode other than typing the passphrase was chosen. */
    fun startAuthentication(isPersonal: Boolean) {
        val mode = getSecondaryAuthMode(isPersonal)
        if (mode == SecondaryAuthMode.NO_SECONDARY_AUTH_MODE_SELECTED || mode == SecondaryAuthMode.PASSPHRASE) return
        val intent = Intent(fragment.requireContext(), AuthenticationActivity::class.java)
            .putExtra(AuthenticationActivity.EXTRA_MODE, mode.name)
            .putExtra(AuthenticationActivity.EXTRA_KEY_ALIAS, alias(isPersonal))
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, if (isPersonal) 7004 else 7006)
    }

    /** Offers quick unlock in place of typing the passphrase, when a mode was chosen for it. */
    fun enable(isPersonal: Boolean) = startAuthentication(isPersonal)

    /** The mode chosen for the vault passphrase or, with [isPersonal], for the personal one. */
    fun secondaryAuthMode(isPersonal: Boolean): SecondaryAuthMode = getSecondaryAuthMode(isPersonal)

    /**
     * Turns quick unlock to [mode] from the settings: no mode removes the key; a mode keeps the
     * passphrase under the key and opens the SDK's screen to confirm it, whose answer comes back
     * with the mode's request code. False when the device does not offer the mode.
     */
    fun enableSecondaryAuth(mode: SecondaryAuthMode, isPersonal: Boolean): Boolean {
        if (mode == SecondaryAuthMode.NO_SECONDARY_AUTH_MODE_SELECTED || mode == SecondaryAuthMode.PASSPHRASE) {
            deleteKey(alias(isPersonal))
            return true
        }
        val manager = AppServices.secondaryAuthManager()
        manager.refreshSupportedModes()
        if (mode !in manager.supportedSecondaryAuthModes) return false
        // The SDK's screen enrols the mode once the person confirms it; a refusal keeps the mode in force.
        manager.pendingEnrolments[alias(isPersonal)] = mode to passphrasePreferences.passphrase.toByteArray()
        val code = when (mode) {
            SecondaryAuthMode.BIOMETRICS -> 70071
            SecondaryAuthMode.FINGERPRINT -> 7007
            SecondaryAuthMode.CONFIRM_CREDENTIALS -> 7008
            else -> 7009
        } + if (isPersonal) (if (mode == SecondaryAuthMode.BIOMETRICS) 30 else 3) else 0
        val intent = Intent(fragment.requireContext(), AuthenticationActivity::class.java)
            .putExtra(AuthenticationActivity.EXTRA_MODE, mode.name)
            .putExtra(AuthenticationActivity.EXTRA_KEY_ALIAS, alias(isPersonal))
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, code)
        return true
    }

    /** The mode chosen for the vault passphrase or, with [isPersonal], for the personal one. */
    fun getAvailableSwiftLogin(isPersonal: Boolean): SecondaryAuthMode = getSecondaryAuthMode(isPersonal)

    fun updateSwiftLogin(mode: SecondaryAuthMode, isPersonal: Boolean) = enableSecondaryAuth(mode, isPersonal)

    /**
     * Turns on quick unlock for the personal passphrase: [mode], or the one already chosen; with
     * none chosen, the modes that the device offers are shown in the picker (request "401").
     */
    fun enableSwiftLogin(mode: SecondaryAuthMode?) {
        val chosen = mode ?: getSecondaryAuthMode(true)
        if (chosen != SecondaryAuthMode.NO_SECONDARY_AUTH_MODE_SELECTED) {
            enableSecondaryAuth(chosen, true)
            return
        }
        fragment.childFragmentManager.showSpinnerBottomSheet(
            fragment.getString(R.string.spinner_swift_login_personal_title),
            fetchSupportedBiometrics().map { fragment.getString(it.getDisplayName()) }, -1, "401",
            fragment.getString(R.string.spinner_swift_login_personal_info)
        )
    }

    fun deleteKey(alias: String) = AppServices.deleteKey(alias)
}
