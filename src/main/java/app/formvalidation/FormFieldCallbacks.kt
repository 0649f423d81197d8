package app.formvalidation

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.widget.EditText
import com.calvodex.pam360.databinding.PasswordViewItemBinding
import com.calvodex.pam360.feature.common.view.MultiTypeTextInput
import com.calvodex.pam360.feature.common.view.PasswordToggleView
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Date
import java.util.TimeZone

/** A password field's text: kept as the field's value, then its [refresh] runs. */
class BasicFieldWatcher(
    private val binding: PasswordViewItemBinding,
    private val refresh: () -> Unit,
    private val viewModel: PersonalViewModel,
    private val fieldName: String,
    private val field: EditText
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        viewModel.fieldValues[fieldName] = field.text.toString()
        viewModel.passwordPolicyResults.remove(fieldName) // keyed as the submit reads it: by the block's tag, the field's name
        binding.customPasswordLayout.isErrorEnabled = false // the old error goes, so Done checks the edited password again
        refresh()
    }
}

/** A date field's pick: a date picker whose date becomes the field's text. */
class EndIconClickDelegate(private val fragment: PersonalAccountsAddFragment) : (MultiTypeTextInput) -> Unit {
    override fun invoke(field: MultiTypeTextInput) {
        MaterialDatePicker.Builder.datePicker().build().apply {
            addOnPositiveButtonClickListener { time -> field.setText(DateFormat.getDateFormat(fragment.requireContext()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))) }
        }.show(fragment.childFragmentManager, field.tag?.toString())
    }
}

/** The discard prompt's buttons: [kind] 1 keeps editing (the prompt may come again), 2 leaves the form. */
class DialogButtonListener(private val fragment: PersonalAccountsAddFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> fragment.backPressPromptShown = false
            2 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}

/** Shows the field's text or hides it, as the form's toggle asks. */
fun PasswordToggleView.setShowPassword(show: Boolean) {
    showPassword = show
}
