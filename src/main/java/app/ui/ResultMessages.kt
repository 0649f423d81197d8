package app.ui

import android.content.Context
import app.security.AuthResultHandler

/** Tells the user that quick unlock ended with [resultCode] without handing the passphrase back. */
fun Context.showSnackBar(resultCode: Int) = AuthResultHandler.onAuthenticationFailed(this, resultCode)
