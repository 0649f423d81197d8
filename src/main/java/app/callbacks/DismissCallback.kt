package app.callbacks

import android.content.DialogInterface

/** A dialog gone, merged: [kind] 6 the personal form's discard prompt, which nothing else follows. */
class DismissCallback(private val owner: Any, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) = Unit
}
