package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/** A page of a personal category's accounts; each account stays raw, its fields differ by category. */
@Keep
data class TelnoVanAccountsResponse(
    @Expose @SerializedName("TOTALROWS") val totalRows: Int = 0,
    @Expose @SerializedName("ROWSFETCHED") val fetchedRows: Int = 0,
    @Expose @SerializedName("ACCOUNT LIST") val accounts: AccountsList = AccountsList(emptyList())
) {
    /** The accounts; each stays a JSON object, its fields differ by category. */
    @Keep
    data class AccountsList(val list: List<JSONObject>)
}
