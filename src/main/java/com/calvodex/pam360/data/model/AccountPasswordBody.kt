/*
 * Request body for fetching an account password, keyed by PASSWDID.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The reason and ticket ID are nullable, so a body can be built when neither is supplied.
 */
@Keep
data class AccountPasswordBody(
    @Expose
    @SerializedName("REASON")
    val reason: String?,
    @Expose
    @SerializedName("PASSWDID")
    val passwordId: String,
    @Expose
    @SerializedName("TICKETID")
    val ticketId: String?
)
