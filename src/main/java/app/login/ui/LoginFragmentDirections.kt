package app.login.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.calvodex.pam360.R

/** The sign-in graph's actions, in the form that Safe Args writes. */
class LoginFragmentDirections private constructor() {
    companion object {
        fun actionForgotPassphrase(): NavDirections = ActionOnlyNavDirections(R.id.actionForgotPassphrase)
    }
}
