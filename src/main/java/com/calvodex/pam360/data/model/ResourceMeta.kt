/*
 * Resource summary read from JSON, plus a local favourite flag.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.calvodex.pam360.util.ResourceType

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ResourceMeta(
    @SerializedName("NOOFACCOUNTS") @Expose val noOfAccounts : Int? = null,
    @SerializedName("RESOURCE DESCRIPTION") @Expose val resourceDescription: String,
    @SerializedName("RESOURCE ID") @Expose val resourceId: String,
    @SerializedName("RESOURCE NAME") @Expose val resourceName: String,
    @SerializedName("RESOURCE TYPE") @Expose val resourceType: ResourceType,
    /** Offline only: an account of the resource is a favourite. */
    val isFavourite: Boolean = false
)
