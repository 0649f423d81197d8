package com.calvodex.pam360.feature.common.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * One field of the personal account form: a labelled text input that is plain, numeric, a date,
 * a password, an e-mail or a drop-down; mandatory fields are checked before saving.
 */
class MultiTypeTextInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val layout = TextInputLayout(context)
    val inputField = TextInputEditText(layout.context)

    var isMandatory = false
        private set
    var isEmailField = false
        private set

    private var label = ""
    private var emailRegex: Regex? = null
    private var dropDown: Array<String>? = null
    private var endIconClick: ((MultiTypeTextInput) -> Unit)? = null

    /** An e-mail field's text is an address (an empty one counts as valid; mandatory is checked apart). */
    val hasValidEmail: Boolean get() = inputField.text.isNullOrEmpty() || emailRegex?.matches(inputField.text.toString()) != false

    init {
        orientation = VERTICAL
        layout.addView(inputField)
        addView(layout)
        inputField.doAfterTextChanged { layout.error = null }
    }

    fun setLabel(label: String) {
        this.label = label
        layout.hint = if (isMandatory) "$label *" else label
    }

    fun setMandatory(mandatory: Boolean) {
        isMandatory = mandatory
        setLabel(label)
    }

    fun setPasswordView(enabled: Boolean) {
        if (!enabled) return
        inputField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
    }

    fun setNumericView(enabled: Boolean) {
        if (enabled) inputField.inputType = InputType.TYPE_CLASS_NUMBER
    }

    /** A date field is picked, not typed: a tap asks the end-icon delegate for the date. */
    fun setDateView(enabled: Boolean) {
        if (!enabled) return
        inputField.isFocusable = false
        inputField.setOnClickListener { endIconClick?.invoke(this) }
    }

    fun setEndIconClickDelegate(delegate: (MultiTypeTextInput) -> Unit) {
        endIconClick = delegate
    }

    fun setEmailView(enabled: Boolean) {
        isEmailField = enabled
        if (enabled) inputField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    fun setEmailValidatorRegex(regex: Regex) {
        emailRegex = regex
    }

    /** A drop-down field is picked from its list, not typed. */
    fun setDropDownView(enabled: Boolean) {
        if (!enabled) return
        inputField.isFocusable = false
        inputField.setOnClickListener {
            val items = dropDown ?: return@setOnClickListener
            AlertDialog.Builder(context).setTitle(label).setItems(items) { _, which -> setText(items[which]) }.show()
        }
    }

    fun setDropDownList(items: Array<String>) {
        dropDown = items
    }

    fun setHelperText(text: String) {
        layout.helperText = text.ifEmpty { null }
    }

    fun setText(text: String) = inputField.setText(text)

    fun setOnTextChanged(onChange: (String) -> Any?) = inputField.doAfterTextChanged { onChange(it?.toString().orEmpty()) }

    /** Shows why the field can't be saved: the message [messageRes]. */
    fun setIsRequired(messageRes: Int) {
        layout.error = context.getString(messageRes)
    }
}
