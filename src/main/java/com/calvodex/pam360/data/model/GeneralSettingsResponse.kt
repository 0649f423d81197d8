/*
 * Models an organisation's feature settings for Gson through @SerializedName and for
 * kotlinx.serialization through @Serializable, so one class serves both the server reply and the
 * stored copy. Every parameter has a default. As a result, a reply with no userSpecificSettings,
 * personalPasswords or userManagement still yields usable groups, while miscellaneous and
 * notifications stay null when absent.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/** An organisation's feature settings (GET v1/server/settings), also kept in the settings store. */
@Keep
@Serializable
data class GeneralSettingsResponse(
    @Expose @SerializedName("userSpecificSettings") val userSpecificSettings: UserSpecificSettings = UserSpecificSettings(),
    @Expose @SerializedName("miscellaneous") val miscellaneous: Miscellaneous? = null,
    @Expose @SerializedName("personalPasswords") val personalPasswords: PersonalPasswords = PersonalPasswords(),
    @Expose @SerializedName("userManagement") val userManagement: UserManagement = UserManagement(),
    @Expose @SerializedName("notifications") val notifications: Notifications? = null
) {
    /**
     * When these flags are absent, the personal tab and fingerprint access are on and the offline
     * password cache is not disabled.
     */
    @Keep
    @Serializable
    data class UserSpecificSettings(
        @Expose @SerializedName("isPersonalTabEnabled") val isPersonalTabEnabled: Boolean = true,
        @Expose @SerializedName("isFingerPrintAuthAccess") val isFingerPrintAuthAccess: Boolean = true,
        @Expose @SerializedName("isOfflinePasswordCacheDisabled") val isOfflinePasswordCacheDisabled: Boolean = false
    )

    /**
     * Stays null when the server omits the flag, which differs from an explicit false.
     */
    @Keep
    @Serializable
    data class PersonalPasswords(
        @Expose @SerializedName("enforcePersonalPasswordPolicy") val enforcePersonalPasswordPolicy: Boolean? = null
    )

    /**
     * Smart sign-in stays off unless the server sends true.
     */
    @Keep
    @Serializable
    data class UserManagement(
        @Expose @SerializedName("allowSmartSignIn") val allowSmartSignIn: Boolean = false
    )
}
