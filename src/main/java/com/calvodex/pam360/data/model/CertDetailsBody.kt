/*
 * Single-field payload that Gson writes as a common_name key; the name certName never appears on
 * the wire.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey
import com.google.gson.annotations.Expose as SensitiveField

@Keep
data class CertDetailsBody(
	@field:SensitiveField @field:JsonKey("common_name") val certName: String
)
