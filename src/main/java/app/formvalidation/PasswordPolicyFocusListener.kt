/*
 * When the password input loses focus, the policy is enforced by the fragment's settings, and the
 * input is not empty, this sends the password, the confirm input's text and the field name to the
 * view model's generatePassword.
 */
package app.formvalidation

import android.view.View
import app.databinding.PasswordViewItemBinding

class PasswordPolicyFocusListener(
    val fragment: PersonalAccountsAddFragment,
    val binding: PasswordViewItemBinding,
    val viewModel: PersonalViewModel,
    val fieldName: String
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val field = binding.passwordInput
        if (!hasFocus && fragment.generalSettingsPreferences.enforcePersonalPasswordPolicy && !field.text.isNullOrEmpty()) {
            val password = field.text.toString()
            val mayBeConfirmPassword = binding.confirmPasswordInput.text.toString()
            viewModel.generatePassword(password, mayBeConfirmPassword, fieldName)
        }
    }

}
