package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AccountDetails(
    @Expose
    /**
     * The compliant reason of an account
     */
    @SerializedName("COMPLIANT REASON")
    val complaintReason: String? = null,
    @Expose
    /**
     * The compliant status of an account
     */
    @SerializedName("COMPLIANT STATUS")
    val complaintStatus: String? = null,
    @Expose
    /**
     * The custom fields of an account
     */
    @SerializedName("CUSTOM FIELD")
    val customFields: List<CustomFieldDetail>?,
    @Expose
    /**
     * The description of an account
     */
    @SerializedName("DESCRIPTION")
    val description: String,
    @Expose
    /**
     * The expiry status of an account
     */
    @SerializedName("EXPIRY STATUS")
    val expiryStatus: String? = null,
    @Expose
    /**
     * The last accessed time of an account
     */
    @SerializedName("LAST ACCESSED TIME")
    val lastAccessedTime: String,
    @Expose
    /**
     * The last modified time of an account
     */
    @SerializedName("LAST MODIFIED TIME")
    val lastModifiedTime: String,
    @Expose
    /**
     * The password id of an account
     */
    @SerializedName("PASSWDID")
    val passwordId: String,
    @Expose
    /**
     * The password policy of an account
     */
    @SerializedName("PASSWORD POLICY")
    val passwordPolicy: String? = null,
    @Expose
    /**
     * @see [AccountPasswordStatus]
     */
    @SerializedName("PASSWORD STATUS", alternate = ["STATUS"])
    val passwordStatus: AccountPasswordStatus,
    @Expose
    /**
     * Indicates there is a TOTP configuration
     */
    @SerializedName("IS_TOTP_CONFIGURED")
    val isTotpConfigured: Boolean,
    @Expose
    /**
     * The TOTP validity
     */
    @SerializedName("TOTP_VALIDITY")
    val totpValidity: Int
)
