/*
 * Carries the parameters of a key creation request as Gson-serialized fields under the upper-case
 * JSON keys named in each annotation: subject-name parts, key and signature algorithms, store
 * type, validity, password and email.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonKey

import com.google.gson.annotations.Expose as SensitiveField

/**
 * keySize is a String, so it is sent as a quoted value such as "2048", while validity is a Long
 * and is written as a bare JSON number such as 365.
 */
@Keep
data class KmpCreateRequestBody(
    @SensitiveField
    @JsonKey("CNAME")
    val cName: String,
    @SensitiveField
    @JsonKey("ALT_NAMES")
    val altName: String,
    @SensitiveField
    @JsonKey("ORGUNIT")
    val orgUnit: String,
    @SensitiveField
    @JsonKey("ORG")
    val org: String,
    @SensitiveField
    @JsonKey("LOCATION")
    val location: String,
    @SensitiveField
    @JsonKey("STATE")
    val state: String,
    @SensitiveField
    @JsonKey("COUNTRY")
    val country: String,
    @SensitiveField
    @JsonKey("ALG")
    val keyAlgorithm: String,
    @SensitiveField
    @JsonKey("LEN")
    val keySize: String,
    @SensitiveField
    @JsonKey("SIGALG")
    val signatureAlgorithm: String,
    @SensitiveField
    @JsonKey("StoreType")
    val storeType: String,
    @SensitiveField
    @JsonKey("VALIDITY_TYPE")
    val validityType: String,
    @SensitiveField
    @JsonKey("VALIDITY")
    val validity: Long,
    @SensitiveField
    @JsonKey("PASSWORD")
    val password: String,
    @SensitiveField
    @JsonKey("EMAIL_ADDRESS")
    val email: String)
