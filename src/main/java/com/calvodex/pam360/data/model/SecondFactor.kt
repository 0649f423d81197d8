/*
 * Names the second-factor methods a login can report, and Gson maps each constant to and from its
 * JSON string.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Enum class representing the different authentication factors used in two-factor authentication.
 */
@Keep
enum class SecondFactor(name: String) {
    /**
     * Each SerializedName matches its constant's name exactly, so a JSON string outside these
     * twelve has no match and Gson reads it as null rather than throwing.
     */
    @c_2("PHONE_AUTH") PHONE_AUTH("PHONE_AUTH"),
    @c_2("EMAILPASSWORD_AUTH") EMAILPASSWORD_AUTH("EMAILPASSWORD_AUTH"),
    @c_2("SMSPASSWORD_AUTH") SMSPASSWORD_AUTH("SMSPASSWORD_AUTH"),
    @c_2("RSA_AUTH") RSA_AUTH("RSA_AUTH"),
    @c_2("GOOGLE_AUTH") GOOGLE_AUTH("GOOGLE_AUTH"),
    @c_2("YUBIKEY_AUTH") YUBIKEY_AUTH("YUBIKEY_AUTH"),
    @c_2("MICROSOFT_AUTH") MICROSOFT_AUTH("MICROSOFT_AUTH"),
    @c_2("OKTAVERIFY_AUTH") OKTAVERIFY_AUTH("OKTAVERIFY_AUTH"),
    @c_2("VASCO_AUTH") VASCO_AUTH("VASCO_AUTH"),
    @c_2("DUO_AUTH") DUO_AUTH("DUO_AUTH"),
    @c_2("ONE_AUTH") ONE_AUTH("ONE_AUTH"),
    @c_2("ORACLE_AUTH") ORACLE_AUTH("ORACLE_AUTH")
}
