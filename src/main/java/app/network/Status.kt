package app.network

import android.content.Context
import com.calvodex.pam360.R

/** The codes that a failed passphrase step reports. */
enum class PassphraseStatusCode(val messageRes: Int) {
    ALL_RETRIES_BLOCKED(R.string.passphrase_fragment_unsuccessful_attempt_limit_reached_message_offline),
    LICENSE_EXPIRED(R.string.passphrase_fragment_license_expired_message)
}

/** The state of a passphrase-step operation (the passphrase check, the sign-out). */
sealed class Status {
    class Loading : Status()

    class Success : Status()

    class Failed(val statusCode: PassphraseStatusCode) : Status() {
        fun getText(context: Context): String = context.getString(statusCode.messageRes)
    }
}
