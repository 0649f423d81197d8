/*
 * Binds the dialog that asks for a reason and a ticket id before a password fetch; three flags
 * drive the views directly, each setter storing the value and then updating its label's visibility
 * or hint.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import databinding.PlainBinding

/** The reason and ticket dialog of a password fetch (layout password_retrieve_dialog); each field shows when asked for. */
class PasswordRetrieveBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val reasonLabel: TextInputLayout = root.findViewById(R.id.reasonLabel)
    @JvmField val reasonField: TextInputEditText = root.findViewById(R.id.reasonField)
    @JvmField val ticketIdLabel: TextInputLayout = root.findViewById(R.id.ticketIdLabel)
    @JvmField val ticketIdField: TextInputEditText = root.findViewById(R.id.ticketIdField)
    @JvmField val confirmButton: MaterialButton = root.findViewById(R.id.confirmButton)
    @JvmField val cancelButton: MaterialButton = root.findViewById(R.id.cancelButton)

    /**
     * The false default does not go through the setter, so the label keeps the visibility it has
     * in the layout until this property is first assigned.
     */
    var reasonRequired = false
        set(value) {
            field = value
            reasonLabel.isVisible = value
        }
    /**
     * Independent of ticketIdMandatory: a mandatory ticket label stays hidden unless this is also
     * set to true.
     */
    var ticketIdRequired = false
        set(value) {
            field = value
            ticketIdLabel.isVisible = value
        }

    /** The ticket must be given (a "*" marks it). */
    var ticketIdMandatory = false
        set(value) {
            field = value
            // The hint is rebuilt from the string resource on each set, so setting true twice
            // still gives a single asterisk and setting false restores the plain hint.
            ticketIdLabel.hint = root.context.getString(R.string.account_detail_ticket_hint) + if (value) " *" else ""
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PasswordRetrieveBinding =
            DataBindingUtil.inflate(inflater, R.layout.password_retrieve_dialog, parent, attachToParent)
    }
}
