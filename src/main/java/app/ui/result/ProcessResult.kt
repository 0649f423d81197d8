package app.ui.result

import android.content.Context
import android.net.Uri
import com.calvodex.pam360.R

/** A TOTP set-up code's parts: the secret, the algorithm, the number of digits and the period in seconds. */
data class TotpSetup(val secret: String, val algorithm: String, val digits: String, val period: String)

/**
 * Reads a scanned TOTP set-up code, an otpauth:// address: its parts go to [onSuccess], with the
 * usual SHA1, 6 digits and 30 seconds where the code names none. A code that is no such address, or
 * that has no secret, goes to [onError] with the message to show.
 */
fun processResult(context: Context, qrData: String, onSuccess: (TotpSetup) -> Unit, onError: (String) -> Unit) {
    val uri = Uri.parse(qrData)
    val secret = if (uri.isOpaque) null else uri.getQueryParameter("secret")
    if (uri.scheme != "otpauth" || secret.isNullOrBlank()) {
        onError(context.getString(R.string.totp_configuration_invalid_code_message))
        return
    }
    onSuccess(
        TotpSetup(
            secret,
            uri.getQueryParameter("algorithm") ?: "SHA1",
            uri.getQueryParameter("digits") ?: "6",
            uri.getQueryParameter("period") ?: "30"
        )
    )
}
