package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The server's reply to GET_AUTHENTICATION_MODE: its build, login modes and domains. */
@Keep
data class ServerDetailsResponse(
    @Expose @SerializedName("FIRSTFACTOR") val firstFactor: FirstFactor,
    @Expose @SerializedName("BUILDNUMBER") val buildNumber: String,
    @Expose @SerializedName("ISMSP") val isMSP: Boolean = false,
    @Expose @SerializedName("ISLOCALAUTHENABLED") val isLocalAuthEnabled: Boolean = true,
    @Expose @SerializedName("DEFAULTDOMAIN") val defaultDomain: String = "",
    @Expose @SerializedName("DOMAINLIST") val domains: List<Domain>? = null,
    /** The login page's texts that the server's administrators set; none: the app's own. */
    @Expose @SerializedName("TERMSTITLE") val termsTitle: String? = null,
    @Expose @SerializedName("TERMSMESSAGE") val termsMessage: String? = null,
    @Expose @SerializedName("PRIVACYTITLE") val privacyTitle: String? = null,
    @Expose @SerializedName("PRIVACYMESSAGE") val privacyMessage: String? = null
) {
    @Keep
    data class Domain(@Expose @SerializedName("DOMAINNAME") val name: String)
}
