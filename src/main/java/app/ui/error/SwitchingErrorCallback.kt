package app.ui.error

import app.dialog.AlertDialogHelper
import app.formvalidation.PersonalAccountsAddFragment

/** A scanned code that is no TOTP set-up (kind 2): the personal form tells so in an alert. */
class SwitchingErrorCallback(private val fragment: PersonalAccountsAddFragment, private val kind: Int) : (String) -> Unit {
    override fun invoke(message: String) {
        AlertDialogHelper.showAlertDialog(fragment.requireContext(), message)
    }
}
