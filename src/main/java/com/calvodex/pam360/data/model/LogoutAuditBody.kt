/*
 * Builds the JSON body that records a logout audit entry, with the Gson key name for each field
 * set by its annotation.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonKey

import com.google.gson.annotations.Expose as SensitiveField

/**
 * operatedTime defaults to the epoch milliseconds at construction time, turned into a string
 * (currently a 13-digit value); pass it explicitly to record a different moment.
 */
@Keep
data class LogoutAuditBody(
    @SensitiveField
    @JsonKey("AUDITTYPE")
    val auditType: String,
    @SensitiveField
    @JsonKey("LOGINUSER")
    val loginUser: String,
    @SensitiveField
    @JsonKey("LOGINUSERID")
    val loginUserId: String,
    @SensitiveField
    @JsonKey("OPERATIONTYPE")
    val operationType: String,
    @SensitiveField
    @JsonKey("ORGID")
    val orgId: String,
    @SensitiveField
    @JsonKey("REASON")
    val reason: String,
    @SensitiveField
    @JsonKey("USERNAME")
    val userName: String,
    @SensitiveField
    @JsonKey("OPERATEDTIME")
    val operatedTime: String = System.currentTimeMillis().toString())
