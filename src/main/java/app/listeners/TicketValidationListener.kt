/*
 * Checks a ticket-and-reason dialog on confirm. When the enabled checks pass, it dismisses the
 * dialog and passes both values to onConfirm. The ticket is checked before the reason, and a null
 * or blank field shows the mandatory error and returns, so a click shows at most one error.
 */
package app.listeners

import android.app.Dialog
import android.view.View
import app.ticket.TicketValidationBinding
import app.util.AvatarUtils
import com.calvodex.pam360.R
import kotlin.jvm.internal.Ref

/**
 * Listener for handling ticket and reason validation in AccountDetailsBottomSheet.
 */
class TicketValidationListener(
    val validateTicket: Boolean,
    val binding: TicketValidationBinding,
    val fragment: AccountDetailsBottomSheet,
    val validateReason: Boolean,
    val dialogRef: Ref.ObjectRef<Dialog?>,
    val onConfirm: (String?, String?) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (validateTicket && binding.ticketId.isNullOrBlank()) {
            AvatarUtils.showError(binding.ticketIdLayout, fragment.getString(R.string.edit_text_mandatory_message))
            return
        }
        if (validateReason && binding.reason.isNullOrBlank()) {
            AvatarUtils.showError(binding.reasonLayout, fragment.getString(R.string.edit_text_mandatory_message))
            return
        }
        dialogRef.element?.dismiss()
        // The reason is passed first and the ticket second; either may be null or blank when its
        // check was disabled.
        onConfirm(binding.reason, binding.ticketId)
    }
}
