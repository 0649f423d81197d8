/*
 * Request body for recording an audit entry, using camelCase JSON keys, unlike the upper-case keys
 * of the account models.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All four fields are non-null strings, so every audit body names a type, operation, reason and
 * user.
 */
@Keep
data class AddAuditBody(
    @Expose
    @SerializedName("auditType")
    val auditType: String,
    @Expose
    @SerializedName("operationType")
    val operationType: String,
    @Expose
    @SerializedName("reason")
    val reason: String,
    @Expose
    @SerializedName("username")
    val userName: String
)
