package app.login.ui

import android.app.Dialog
import android.os.Bundle
import app.dialog.AlertDialogHelper
import ch.BaseDialogFragment
import webclient.NegativeClickListener
import com.calvodex.pam360.R

/**
 * Single-button dialog: no negative text or listener is given, so close is its only button.
 */
class RootDetectedDialogFragment : BaseDialogFragment() {

    override fun n0(bundle: Bundle?): Dialog {
        T2 = false
        Y2?.setCancelable(false)

        return AlertDialogHelper
            .buildAlertDialog(
                f0(),
                A(R.string.root_detected_dialog_message),
                A(R.string.root_detected_dialog_title),
                A(R.string.root_detected_dialog_close_button),
                null,
                NegativeClickListener(this, 4),
                null,
                null,
                15656
            )
            .g()
    }
}
