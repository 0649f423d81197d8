package com.calvodex.pam360.data.model

import android.content.Context
import androidx.annotation.Keep
import app.util2.parsePasswordStatus

/** What an account's password allows now, read from the server's status text. */
@Keep
enum class PasswordStatus {
    NONE, REQUEST, IN_USE, WAITING, CHECK_IN, CHECK_OUT, CHECK_IN_WITH_ACCESS_NOT_ALLOWED, ACCESS_NOT_ALLOWED;

    companion object {
        /** Matches [raw] against the status texts in the server's language [serverLanguage]. */
        fun from(context: Context, raw: String, serverLanguage: String): PasswordStatus =
            parsePasswordStatus(context, raw, serverLanguage)
    }
}
