package app.login.ui

import android.content.DialogInterface

/** The sign-in screen's confirmations: kind 0 signs the last user out. */
class LoginFragmentDialogListener(private val fragment: LoginFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> fragment.viewModel.logout()
        }
    }
}
