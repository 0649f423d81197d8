package loginbinding

import androidx.databinding.InverseBindingListener

/** Puts what is typed into the sign-in view model: field 0 the user name, any other the password. */
class TextInverseBindingListener(private val binding: LoginBindingImpl, private val field: Int) : InverseBindingListener {
    override fun onChange() {
        val viewModel = binding.viewModel ?: return
        if (field == 0) {
            viewModel.primaryCredential = binding.usernameInput.text?.toString().orEmpty()
        } else {
            viewModel.password = binding.passwordInput.text?.toString().orEmpty()
        }
    }
}
