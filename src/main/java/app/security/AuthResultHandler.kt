package app.security

import android.app.Activity
import android.content.Context
import app.util2.showShortToast
import com.calvodex.pam360.R

/** The results of the device's own credential check (screen lock), asked for quick unlock. */
object AuthResultHandler {
    /** The request code that the device-credential check is started with. */
    const val DEVICE_CREDENTIAL_REQUEST_CODE = 7007

    fun isAuthenticationRequest(requestCode: Int): Boolean = requestCode == DEVICE_CREDENTIAL_REQUEST_CODE

    /** A quick unlock that did not pass: the user types the passphrase instead. */
    fun onAuthenticationFailed(context: Context, resultCode: Int) {
        if (resultCode != Activity.RESULT_CANCELED) context.showShortToast(context.getString(R.string.swift_login_failed_message))
    }
}
