package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A column that the advanced search can match on; a search sets its type and the value sought. */
@Keep
data class AdvancedSearchFilter(
    @Expose @SerializedName("COLUMNNAME") val columnName: String,
    @Expose @SerializedName("DISPLAYNAME") val displayName: String,
    val searchType: String = ""
) {
    var searchValue = ""
}
