/*
 * Handles the passphrase screen's buttons. Type 0 is proceed, type 1 shows a message dialog wired
 * to PassphraseDialogAction, and any other type acts as back. Proceed branches on the current
 * step, either validating a new passphrase or checking an entered one. It then updates the stored
 * state and moves on, in most steps through proceedAfterSwiftLoginCheck.
 */
package app.login.ui

import android.view.View
import com.calvodex.pam360.R

class PassphraseClickListener(private val owner: PassphraseFragment, private val actionType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (actionType != 0 && actionType != 1) {
            owner.onBackPressed()
            return
        }
        if (actionType == 0) {
            // Steps are matched by ordinal, so reordering the step enum changes which branch runs,
            // and any ordinal above 6 throws.
            when (owner.passphraseViewModel.state.ordinal) {
                0 -> {
                    // Step 0 sets a passphrase: once validation passes, it stores the set flag and
                    // the new passphrase before proceeding.
                    if (owner.validatePassphrase(true)) {
                        with(owner) {
                            passphrasePreference.isPassphraseSet = true
                            passphrasePreference.passphrase = passphraseViewModel.passphrase
                            proceedAfterSwiftLoginCheck()
                        }
                    }
                }
                1 -> {
                    // Step 1 resets the failed-attempt counter once the entry check passes.
                    if (owner.checkPassphraseEntry()) {
                        owner.passphrasePreference.resetFailedAttempts()
                        owner.proceedAfterSwiftLoginCheck()
                    }
                }
                2, 6 -> {
                    // Steps 2 and 6 also clear the field, then show the swift login prompt instead
                    // of proceeding.
                    if (owner.checkPassphraseEntry()) {
                        owner.passphrasePreference.resetFailedAttempts()
                        owner.binding.passphraseField.clear()
                        owner.passphraseHelper.showSwiftLoginPrompt(true)
                    }
                }
                3 -> {
                    // Step 3 replaces the stored passphrase after validation and leaves the set
                    // flag untouched.
                    if (owner.validatePassphrase(true)) {
                        with(owner) {
                            passphrasePreference.resetFailedAttempts()
                            passphrasePreference.passphrase = passphraseViewModel.passphrase
                            proceedAfterSwiftLoginCheck()
                        }
                    }
                }
                4 -> {
                    // Step 4 requires the typed text to equal the stored passphrase before it
                    // validates. An empty field or a mismatch puts an error on the layout, and
                    // only a passing check opens the dialog about disabling swift login.
                    if (owner.binding.passphraseInput.text.isNullOrEmpty()) {
                        owner.binding.passphraseLayout.run {
                            isErrorEnabled = true
                            error = owner.editTextRequiredMessage
                        }
                    } else if (!owner.binding.passphraseInput.text.toString().equals(owner.passphrasePreference.passphrase)) {
                        owner.binding.passphraseLayout.run {
                            isErrorEnabled = true
                            error = owner.getString(R.string.passphrase_fragment_passphrase_validation_error_message)
                        }
                    } else if (owner.validatePassphrase(false)) {
                        AlertDialogHelper.showAlertDialog(
                            owner.requireContext(),
                            owner.getString(R.string.passphrase_fragment_on_reset_disable_swiftlogin_prompt_message),
                            null,
                            false,
                            null,
                            null,
                            null,
                            PassphraseDialogAction(owner, 1),
                            PassphraseDialogAction(owner, 2),
                            DismissCallback(owner, 2),
                            null
                        )
                    }
                }
                5 -> {
                    if (owner.checkPassphraseEntry()) {
                        owner.passphrasePreference.resetFailedAttempts()
                        owner.binding.passphraseField.clear()
                        owner.proceedAfterSwiftLoginCheck()
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            AlertDialogHelper.showMessage(owner.requireContext(), PassphraseDialogAction(owner, 0))
        }
    }
}
