/*
 * Describes one paged request for offline resources, which Gson writes with upper-case keys: a
 * start index, a page size, and optional view filter and group.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import com.calvodex.pam360.util.ResourceFilter

@Keep
data class OfflineResourceBody(
    @Expose
    @SerializedName("STARTINDEX")
    val startIndex: Int,
    @Expose
    @SerializedName("LIMIT")
    val limit: Int = LIMIT,
    @Expose
    @SerializedName("VIEWTYPE")
    val resourceFilter: ResourceFilter? = null,
    @Expose
    @SerializedName("GROUPID")
    val groupId: String? = null
) {
    companion object {
        /**
         * Page size used whenever a caller leaves limit unset.
         */
        const val LIMIT = 200
    }
}
