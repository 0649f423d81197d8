/*
 * Gson maps this account and resource ID pair to the JSON keys ACCOUNTID and RESOURCEID.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AccountDetailBody(
    @Expose
    @SerializedName("ACCOUNTID")
    val accountId: String,
    @Expose
    @SerializedName("RESOURCEID")
    val resourceId: String
)
