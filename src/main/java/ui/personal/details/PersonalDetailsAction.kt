package ui.personal.details

import android.content.DialogInterface

/** The TOTP save's progress (kind 1) cancelled: the sheet keeps no dialog. */
class PersonalDetailsAction(private val fragment: PersonalAccountDetailsFragment, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) = fragment.clearDialog()
}
