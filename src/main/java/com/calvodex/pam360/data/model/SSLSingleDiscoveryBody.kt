package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import q9.a_2
import q9.c_2

/**
 * Shares the TIMEOUT and PORT tags of SSLRangeDiscoveryBody; HOST replaces its address range.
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
