/*
 * Holds the first and last IP addresses of a range to scan for SSL, plus a timeout and a port, for
 * Gson to send as JSON.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every value is a String, and the JSON keys are fixed by SerializedName: StartIpAddress,
 * EndIpAddress, TIMEOUT and PORT.
 */
@Keep
data class SSLRangeDiscoveryBody(
    @field:a_2
    @field:c_2("StartIpAddress")
    val startIpAddress: String,
    @field:a_2
    @field:c_2("EndIpAddress")
    val endIpAddress: String,
    @field:a_2
    @field:c_2("TIMEOUT")
    val timeOut: String,
    @field:a_2
    @field:c_2("PORT")
    val port: String
)
