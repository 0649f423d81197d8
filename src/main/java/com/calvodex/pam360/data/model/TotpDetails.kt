package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** An account's current TOTP code and the seconds it stays valid. */
@Keep
data class TotpDetails(
    @Expose @SerializedName("TOTP") val totp: String,
    @Expose @SerializedName("REMAININGSECONDS") val remainingSeconds: Int = 30
)
