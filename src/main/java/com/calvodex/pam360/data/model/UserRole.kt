package com.calvodex.pam360.data.model

import androidx.annotation.Keep

/** The user's role as the server names it; a name that matches none is kept on CUSTOM. */
@Keep
enum class UserRole(var mName: String) {
    ADMINISTRATOR("Administrator"),
    PASSWORD_ADMINISTRATOR("Password Administrator"),
    PRIVILEGED_ADMINISTRATOR("Privileged Administrator"),
    PASSWORD_AUDITOR("Password Auditor"),
    PASSWORD_USER("Password User"),
    CUSTOM("")
}
