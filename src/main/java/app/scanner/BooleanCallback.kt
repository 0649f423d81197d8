package app.scanner

import android.content.DialogInterface

/** The scanner's dialog buttons; kind 0 is the storage dialog's cancel, which closes the dialog. */
class BooleanCallback(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
