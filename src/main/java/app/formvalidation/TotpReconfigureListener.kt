package app.formvalidation

import android.content.DialogInterface

/** The personal form's "configure again" confirmation: the TOTP set-up opens. */
class TotpReconfigureListener(private val fragment: PersonalAccountsAddFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.activityResultLauncher.launch(0)
    }
}
