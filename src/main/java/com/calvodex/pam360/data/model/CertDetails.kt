/*
 * Data classes that mirror a certificate-details JSON payload for Gson. The top-level record nests
 * an endpoint block plus separate issued-to and issuer name blocks. Every field carries the
 * aliased SerializedName, which binds it to its wire key, and the aliased Expose, which only
 * matters when Gson excludes fields lacking it.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonKey
import com.google.gson.annotations.Expose as SensitiveField

@Keep
data class CertDetails(
	@field:SensitiveField @field:JsonKey("CertificateId") val certificateId: String,
	@field:SensitiveField @field:JsonKey("certtype") val certtype: String,
	@field:SensitiveField @field:JsonKey("endpoint") val endpoint: EndPoint,
	@field:SensitiveField @field:JsonKey("ipaddress") val ipaddress: String,
	@field:SensitiveField @field:JsonKey("isCertInstalledMulipleServers") val isCertInstalledMultipleServers: Boolean,
	@field:SensitiveField @field:JsonKey("issuedto") val issuedTo: IssuedTo,
	@field:SensitiveField @field:JsonKey("issuer") val issuer: Issuer
) {
	/**
	 * Dates, port and Sans stay the raw strings received, since nothing here parses or validates
	 * them.
	 */
	@Keep
	data class EndPoint(
		@field:SensitiveField @field:JsonKey("certSignAlg") val certSignAlg: String,
		@field:SensitiveField @field:JsonKey("expiry_date") val expiryDate: String,
		@field:SensitiveField @field:JsonKey("fingerPrint") val fingerPrint: String,
		@field:SensitiveField @field:JsonKey("from_date") val fromDate: String,
		@field:SensitiveField @field:JsonKey("hostName") val hostName: String,
		@field:SensitiveField @field:JsonKey("keyalg") val keyalg: String,
		@field:SensitiveField @field:JsonKey("port") val port: String,
		@field:SensitiveField @field:JsonKey("PrivateKey") val privateKey: Boolean,
		@field:SensitiveField @field:JsonKey("PublicKeyLength") val publicKeyLength: Int,
		@field:SensitiveField @field:JsonKey("Sans") val sans: String,
		@field:SensitiveField @field:JsonKey("serial") val serial: String
	)

	@Keep
	data class IssuedTo(
		@field:SensitiveField @field:JsonKey("cname") val cName: String,
		@field:SensitiveField @field:JsonKey("org") val org: String,
		@field:SensitiveField @field:JsonKey("orgunit") val orgUnit: String
	)

	/**
	 * Same three keys as IssuedTo but a separate type, so issuer and subject blocks deserialize
	 * independently.
	 */
	@Keep
	data class Issuer(
		@field:SensitiveField @field:JsonKey("cname") val cName: String,
		@field:SensitiveField @field:JsonKey("org") val org: String,
		@field:SensitiveField @field:JsonKey("orgunit") val orgUnit: String
	)
}
