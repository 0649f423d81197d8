package app.navigation

import androidx.activity.OnBackPressedCallback
import app.formvalidation.PersonalAccountsAddFragment

/** Back on a screen that asks first, merged: [kind] 1 the personal form, which asks to discard its changes once. */
class BackPressedCallback(private val kind: Int, private val owner: Any) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            1 -> with(owner as PersonalAccountsAddFragment) {
                if (onBackPressed()) return
                // Asked already: the press goes on to the screen below.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
