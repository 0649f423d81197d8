package oc

import android.content.Context
import app.util2.encodeUrlComponent
import com.calvodex.pam360.R

/** The personal passphrase as the personal calls' header carries it: URL-encoded where the server's [version] expects it. */
fun deriveKey(passphrase: String, version: Boolean): String = passphrase.encodeUrlComponent(version)

/** What a failed download tells the user: what failed, and why, with the server's build. */
fun Exception.buildErrorMessage(context: Context, buildNumber: String, what: String): String =
    context.getString(R.string.download_failure_message, what, message ?: javaClass.simpleName, buildNumber)
