/*
 * Holds password-reset policy flags and a service-account restart interval as one immutable value,
 * mapped from JSON by Gson through its field annotations or by kotlinx.serialization.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class PasswordReset(
    @Expose @SerializedName("enforceTwoAccountsForRemoteLinuxSync") val enforceTwoAccountsForRemoteLinuxSync: Boolean?,
    @Expose @SerializedName("enforceReasonForPasswordChange") val enforceReasonForPasswordChange: Boolean,
    @Expose @SerializedName("allowPasswordResetWithoutTicketId") val allowPasswordResetWithoutTicketId: Boolean?,
    @Expose @SerializedName("serviceAccountRestartIntervalAfterReset") val serviceAccountRestartIntervalAfterReset: Long?,
    @Expose @SerializedName("passwordResetRemoteSync") val passwordResetRemoteSync: Boolean?
)
