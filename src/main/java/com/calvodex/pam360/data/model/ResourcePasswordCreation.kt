/*
 * Password-creation flags for a resource: sync agent account addition and deletion, and password
 * policy enforcement.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Usable with both kotlinx.serialization and Gson; only enforcePasswordPolicy is non-null.
 */
@Keep
@Serializable
data class ResourcePasswordCreation (
    @SerializedName("syncAgentAccountAddition") @Expose val syncAgentAccountAddition: Boolean?,
    @SerializedName("enforcePasswordPolicy") @Expose val enforcePasswordPolicy: Boolean,
    @SerializedName("syncAgentAccountDeletion") @Expose val syncAgentAccountDeletion: Boolean?,
)
