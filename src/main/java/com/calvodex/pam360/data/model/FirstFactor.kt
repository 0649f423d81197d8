/*
 * Lists first-factor login sources. Gson reads and writes each constant as the exact uppercase
 * text given in its @SerializedName.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class FirstFactor(name: String) {
    @SerializedName("LOCAL")
    LOCAL("LOCAL"),

    @SerializedName("AD")
    AD("AD"),

    @SerializedName("LDAP")
    LDAP("LDAP"),

    @SerializedName("RADIUS")
    RADIUS("RADIUS"),

    @SerializedName("AZUREAD")
    AZUREAD("AZUREAD")
}
