/*
 * Carries four nullable notification and banner preferences that Gson or kotlinx.serialization
 * maps to and from JSON under matching key names.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so a JSON null decodes without error.
 */
@Keep
@Serializable
data class Notifications (
    @Expose
    @SerializedName("notifyApiKeyExpiry")
    val notifyApiKeyExpiry: Boolean?,
    @Expose
    @SerializedName("notifyChangeInAccessPermission")
    val notifyChangeInAccessPermission: Boolean?,
    @Expose
    @SerializedName("hideBannerMessage")
    val hideBannerMessage: Boolean?,
    @Expose
    @SerializedName("hideSecurityMessage")
    val hideSecurityMessage: Boolean?
)
