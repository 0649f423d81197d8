/*
 * Holds three nullable feature flags that Gson or kotlinx.serialization maps from JSON keys of the
 * same names.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Miscellaneous(
    @Expose
    @SerializedName("enableCertificateFeature")
    val enableCertificateFeature: Boolean?,
    @Expose
    @SerializedName("enableSSHSplit")
    val enableSSHSplit: Boolean?,
    @Expose
    @SerializedName("enableSSHKeyFeature")
    val enableSSHKeyFeature: Boolean?
)
