package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The one-time token that opens a remote session page. */
@Keep
data class RemoteSessionOtpDetails(@Expose @SerializedName("OTP") val otp: String)
