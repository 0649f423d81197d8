/*
 * Handles a button in a passphrase-screen dialog, and both actions run the given choice callback
 * first. Action 0 then opens the swift-login spinner, and any other action leaves the passphrase
 * screen.
 */
package app.login.ui

import android.content.DialogInterface
import app.util2.availableSwiftLogins
import app.util2.getDisplayName
import app.util2.toSwiftLogin
import com.calvodex.pam360.R
import com.calvodex.pam360.util.SwiftLogin

class ChoiceDialogListener(private val choice: () -> Unit, private val owner: PassphraseFragment, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (action == 0) {
            choice.invoke()
            with(owner) {
                // Lists the display name of every available swift login and passes the current
                // mode's ordinal as the selected index, under the tag spinner_swift_login.
                childFragmentManager.showSpinnerDialog(
                    getString(R.string.settings_fragment_security_swift_login_title),
                    SwiftLogin.availableSwiftLogins().map { getString(it.getDisplayName()) },
                    swiftLoginHelper.getSwiftLoginMode(false).toSwiftLogin().ordinal,
                    "spinner_swift_login",
                    getString(R.string.settings_fragment_swift_login_info)
                )
            }
        } else {
            choice.invoke()
            // In the RESET step the whole activity finishes; in any other step only the passphrase
            // screen is exited.
            if (owner.passphraseViewModel.state == LoginStep.RESET) {
                owner.passphraseHelper.fragment.requireActivity().finish()
            } else {
                owner.passphraseHelper.exitPassphraseScreen()
            }
        }
    }
}
