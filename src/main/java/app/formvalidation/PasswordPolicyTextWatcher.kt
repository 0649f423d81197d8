/*
 * This watcher runs the same check as the focus listener, but on every text change rather than on
 * focus loss. While the policy is enforced and the password input is not empty, the password, the
 * confirm text and the field name go to generatePassword.
 */
package app.formvalidation

import android.text.Editable
import android.text.TextWatcher
import app.databinding.PasswordViewItemBinding

class PasswordPolicyTextWatcher(
    val fragment: PersonalAccountsAddFragment,
    val binding: PasswordViewItemBinding,
    val viewModel: PersonalViewModel,
    val fieldName: String
) : TextWatcher {
    /**
     * Only onTextChanged does any work; the other two callbacks are empty.
     */
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val field = binding.passwordInput
        // The check reads binding.passwordInput, not s, so it always acts on that input.
        if (fragment.generalSettingsPreferences.enforcePersonalPasswordPolicy && !field.text.isNullOrEmpty()) {
            val password = field.text.toString()
            val mayBeConfirmPassword = binding.confirmPasswordInput.text.toString()
            viewModel.generatePassword(password, mayBeConfirmPassword, fieldName)
        }
    }
}
