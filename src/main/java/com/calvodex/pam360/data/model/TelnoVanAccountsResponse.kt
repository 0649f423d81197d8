package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/** A page of a personal category's accounts; each account stays raw, its fields differ by category. */
@Keep
data class TelnoVanAccountsResponse(
    @Expose @SerializedName("ACCOUNT LIST") val accounts: AccountsList = AccountsList(emptyList()),
    @Expose @SerializedName("ROWSFETCHED") val rowsFetched: String = "0",
    @Expose @SerializedName("TOTALROWS") val totalRows: String = "0"
) {
    @Keep
    data class AccountsList(val list: List<JSONObject>)
}
