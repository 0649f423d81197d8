/*
 * Gson model that reads the CSR_ID string from a CSR creation response.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class CSRCreationResponse(
    @Expose @SerializedName("CSR_ID") val csrID: String
)
