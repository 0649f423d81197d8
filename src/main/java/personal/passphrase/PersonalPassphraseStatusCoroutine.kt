/*
 * Handles one passphrase status for the fragment. While the loading avatar shows, it first waits a
 * second, then re-enables refresh unless the status is still loading. For success, error or
 * network failure, it morphs to the personal avatar before acting. A false success asks for the
 * passphrase and offers swift login, any other success finishes setup, and failures set the field
 * error.
 */
package personal.passphrase

import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult
import com.calvodex.pam360.R
import kotlinx.coroutines.delay

suspend fun PersonalPassphraseFragment.PersonalPassphraseStatusCoroutine(

    status: Result2<*>?, viewModel: PersonalPassphraseViewModel
) {
    // Keeps the loading avatar on screen for a second before any morph; skipped when no loading
    // avatar shows.
    if (animateAvatar)
        delay(1000)
    with(binding) {
        refreshButton.isEnabled = status !is ApiLoading
        when (status) {
            is SuccessResult<*> -> {
                // The status check's "needed" (false): the passphrase is to be typed, or quick unlock fills it.
                if (status.data == false) {
                    animateAvatarAndRun { enableSwiftLoginIfSupported() }
                    return@with
                }
                // Any success data other than false, true included, finishes setup.
                animateAvatarAndRun { finishPassphraseSetup() }
            }
            is ApiError -> {
                animateAvatarAndRun {
                    // A throwable message of password_mismatch gets the localized mismatch text;
                    // any other error shows the status's own message.
                    if (status.throwable.message == "password_mismatch")
                        passphraseField.error =
                            getString(R.string.personal_passphrase_fragment_error_password_mismatch)
                    else
                        passphraseField.error = status.message
                }
            }
            is NetworkFailure -> {
                animateAvatarAndRun {
                    passphraseField.error = getString(R.string.network_error_message)
                }
            }
            else -> {}
        }
    }
}
