package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The server's receipt for a recorded audit. */
@Keep
data class AddAuditDetails(@Expose @SerializedName("AUDITID") val auditId: String? = null)
