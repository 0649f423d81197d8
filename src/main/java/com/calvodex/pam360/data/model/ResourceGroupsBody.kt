/*
 * Gson request body for resource groups, with the node type defaulting to PARENTNODE.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only when the class is built in Kotlin, not when Gson reads it from JSON.
 */
@Keep
data class ResourceGroupsBody (
    @SerializedName("GROUPOWNERID") @Expose val groupOwnerId: String? = "-1",
    @SerializedName("NODETYPE") @Expose val nodeType: String = "PARENTNODE",
    @SerializedName("GROUPID") @Expose val groupId: String? = null,
)
