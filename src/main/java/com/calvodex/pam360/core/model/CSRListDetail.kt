/*
 * Holds one certificate signing request entry read from JSON by Gson, with each property bound to
 * its JSON key through SerializedName.
 */
package com.calvodex.pam360.core.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming the fields Gson fills by reflection, and Gson can still
 * leave a non-null property null when its key is missing.
 */
@Keep
data class CSRListDetail(
    @SerializedName("CREATED_BY") @Expose val createdBy: String,
    @SerializedName("KEYALGORITHM") @Expose val keyAlgorithm: String,
    @SerializedName("KEYSTORE_TYPE") @Expose val keyStoreType: String,
    @SerializedName("isPassword") @Expose val isPassword: Boolean,
    @SerializedName("CSR_ID") @Expose val csrId: Long,
    @SerializedName("KEY_STRENGTH") @Expose val keyStrength: Long,
    @SerializedName("DOMAIN_NAME") @Expose val domainName: String,
    @SerializedName("LOGIN_ID") @Expose val loginId: Long,
    @SerializedName("CREATED_DATE") @Expose val createdDate: String,
    @SerializedName("VALIDITY") @Expose val validity: String,
    @SerializedName("SIGNATURE_ALGORITHM") @Expose val signatureAlgorithm: String,
    @SerializedName("NOTIFY_EMAIL") @Expose val notifyEmail: String
)
