/*
 * Holds one certificate's metadata as Gson maps it from JSON keys, some of which contain spaces or
 * slashes.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Dates and key strength stay raw strings, so any parsing, ordering or expiry checks are left to
 * callers.
 */
@Keep
data class CertMeta(
    @Expose
    @SerializedName("CertID")
    val certId: Long,

    @Expose
    @SerializedName("Common Name")
    val commonName: String,

    @Expose
    @SerializedName("DNS Name/FQDN")
    val dnsNameFQDN: String,

    @Expose
    @SerializedName("ExpiryDate")
    val expiryDate: String,

    @Expose
    @SerializedName("FromDate")
    val fromDate: String,

    @Expose
    @SerializedName("Issuer")
    val issuer: String,

    @Expose
    @SerializedName("KeyStrength")
    val keyStrength: String,

    @Expose
    @SerializedName("Port")
    val port: Int
)
