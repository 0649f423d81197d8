/*
 * Wraps one inflated custom-field row, finding its label, value, input, show toggle, copy and edit
 * views once at construction so callers reach them as fields; inflate creates the row without
 * attaching it, and PasswordView lets callers set the toggle's state without holding the toggle
 * itself.
 */
package app.customfield

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.calvodex.pam360.R
import com.calvodex.pam360.feature.common.view.PasswordToggleView
import com.google.android.material.button.MaterialButton

/** A revealable row of an account's sheet (layout layout_custom_field_row): label, value, show toggle, edit, copy. */
class CustomFieldHolder(val root: View) {
    val labelView: TextView = root.findViewById(R.id.labelView)
    val valueView: TextView = root.findViewById(R.id.valueView)
    val inputField: EditText = root.findViewById(R.id.inputField)
    val passwordToggle: PasswordToggleView = root.findViewById(R.id.passwordToggle)
    val copyButton: MaterialButton = root.findViewById(R.id.copyButton)
    val editButton: MaterialButton = root.findViewById(R.id.editButton)

    /** The show toggle, as the auto-hide reads it. */
    val passwordView = PasswordView(passwordToggle)

    class PasswordView(private val toggle: PasswordToggleView) {
        fun setShowPassword(show: Boolean) {
            toggle.showPassword = show
        }
    }

    companion object {
        /**
         * attachToRoot is false, so parent only supplies layout params and the caller must add
         * root to a container itself.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            CustomFieldHolder(inflater.inflate(R.layout.layout_custom_field_row, parent, false))
    }
}
