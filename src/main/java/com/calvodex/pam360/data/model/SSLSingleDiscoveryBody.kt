/*
 * Holds one host name or IP address, a timeout and a port for a single-target SSL discovery
 * request, as JSON.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * TIMEOUT and PORT use the same key names as the range request body.
 */
@Keep
data class SSLSingleDiscoveryBody(
    @field:a_2
    @field:c_2("HOST")
    val hostOrIPAddress: String,
    @field:a_2
    @field:c_2("TIMEOUT")
    val timeOut: String,
    @field:a_2
    @field:c_2("PORT")
    val port: String
)
