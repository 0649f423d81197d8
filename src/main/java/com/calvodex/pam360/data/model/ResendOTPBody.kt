package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A request for a new second-factor code within a sign-in. */
@Keep
data class ResendOTPBody(
    @Expose @SerializedName("FIRSTFACTORSECRETKEY") val firstFactorSecretKey: String,
    @Expose @SerializedName("SECONDAUTHMODE") val secondAuthMode: String,
    @Expose @SerializedName("USERID") val userId: String
)
