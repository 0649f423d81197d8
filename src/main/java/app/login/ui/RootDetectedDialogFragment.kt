/*
 * Shows a non-cancelable alert that root was detected, with a close button handled by
 * NegativeClickListener with code 4 and no negative button or custom view.
 */
package app.login.ui

import android.app.Dialog
import android.os.Bundle
import app.dialog.AlertDialogHelper
import ch.BaseDialogFragment
import webclient.NegativeClickListener
import com.calvodex.pam360.R

class RootDetectedDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // Cancel is turned off on both the fragment and the dialog, so the alert is left only
        // through its close button.
        isCancelable = false
        dialog?.setCancelable(false)

        return AlertDialogHelper
            .buildAlertDialog(
                requireContext(),
                getString(R.string.root_detected_dialog_message),
                getString(R.string.root_detected_dialog_title),
                getString(R.string.root_detected_dialog_close_button),
                null,
                NegativeClickListener(this, 4),
                null,
                null
            )
            .create()
    }
}
