/*
 * Describes one account as it comes back in JSON, with Gson mapping each upper-case, sometimes
 * space-containing key such as "ACCOUNT ID" onto a Kotlin property. The access flags, password ID
 * and TOTP settings travel together, so one object holds everything the app reads about an
 * account.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection rather than through the Kotlin constructor, so the "=
 * null" defaults are not what supplies missing values. A key absent from the JSON leaves a
 * reference field null, even one declared non-null, and a Boolean or Int field false or 0.
 */
@Keep
data class AccountMeta(
    @Expose
    @SerializedName("ACCOUNT ID")
    val accountId: String,
    @Expose
    @SerializedName("ACCOUNT NAME")
    val accountName: String,
    @Expose
    @SerializedName("ISFAVPASS")
    val isFavourite: Boolean,
    @Expose
    @SerializedName("ISREASONREQUIRED")
    val isReasonRequired: Boolean,
    @Expose
    @SerializedName("IS_TICKETID_REQD")
    val isTicketIdRequired: Boolean,
    @Expose
    @SerializedName("IS_TICKETID_REQD_ACW")
    val isTicketIdRequiredAcw: Boolean,
    @Expose
    @SerializedName("IS_TICKETID_REQD_MANDATORY")
    val isTicketIdRequiredMandatory: Boolean,
    @Expose
    @SerializedName("PASSWDID")
    val passwordId: String,
    @Expose
    @SerializedName("PASSWORD STATUS")
    val passwordStatus: String,
    @Expose
    @SerializedName("ACCOUNT PASSWORD POLICY")
    val accountPasswordPolicy: String,
    @Expose
    @SerializedName("AUTOLOGONSTATUS")
    val autoLogOnStatus: String? = null,
    @Expose
    @SerializedName("AUTOLOGONLIST")
    val autoLogList: List<String>? = null,
    @Expose
    @SerializedName("ACCOUNT_DESCRIPTION")
    val accountDescription: String?,
    @Expose
    @SerializedName("IS_TOTP_CONFIGURED")
    val isTotpConfigured: Boolean,
    @Expose
    @SerializedName("TOTP_VALIDITY")
    val totpValidity: Int,
)
