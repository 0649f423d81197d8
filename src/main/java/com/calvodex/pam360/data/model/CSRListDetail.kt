/*
 * Holds one CSR list entry for Gson to read. The imports rename SerializedName to JsonKey and
 * Expose to SensitiveField, so each property is filled from the JSON key beside it. All twelve are
 * marked exposed.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey
import com.google.gson.annotations.Expose as SensitiveField

/**
 * Keep stops R8 or ProGuard from removing or renaming this class and its fields, which Gson finds
 * by reflection.
 */
@Keep
data class CSRListDetail(
    @SensitiveField
    @JsonKey("CREATED_BY")
    val createdBy: String,
    @SensitiveField
    @JsonKey("KEYALGORITHM")
    val keyAlgorithm: String,
    @SensitiveField
    @JsonKey("KEYSTORE_TYPE")
    val keyStoreType: String,
    @SensitiveField
    @JsonKey("isPassword")
    val isPassword: Boolean,
    @SensitiveField
    @JsonKey("CSR_ID")
    val csrId: Long,
    @SensitiveField
    @JsonKey("KEY_STRENGTH")
    val keyStrength: Long,
    @SensitiveField
    @JsonKey("DOMAIN_NAME")
    val domainName: String,
    @SensitiveField
    @JsonKey("LOGIN_ID")
    val loginId: Long,
    @SensitiveField
    @JsonKey("CREATED_DATE")
    val createdDate: String,
    @SensitiveField
    @JsonKey("VALIDITY")
    val validity: String,
    @SensitiveField
    @JsonKey("SIGNATURE_ALGORITHM")
    val signatureAlgorithm: String,
    @SensitiveField
    @JsonKey("NOTIFY_EMAIL")
    val notifyEmail: String
)
