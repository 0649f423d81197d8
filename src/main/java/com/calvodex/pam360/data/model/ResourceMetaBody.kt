/*
 * Paged request body for listing resources, with optional user, view, group and search filters.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only startIndex and limit are required; filterName is sent under the VIEWTYPE key, and null
 * filters are left out unless Gson is set to serialize nulls.
 */
@Keep
data class ResourceMetaBody(
    @SerializedName("STARTINDEX") @Expose val startIndex: Int,
    @SerializedName("LIMIT") @Expose val limit: Int,
    @SerializedName("USERID") @Expose val userId: String? = null,
    @SerializedName("VIEWTYPE") @Expose val filterName: String? = null,
    @SerializedName("GROUPID") @Expose val groupId: String? = null,
    @SerializedName("SEARCHCOLUMN") @Expose val searchColumn: String? = null,
    @SerializedName("SEARCHVALUE") @Expose val searchValue: String? = null,
    @SerializedName("SEARCHTYPE") @Expose val searchType: String? = null
)
