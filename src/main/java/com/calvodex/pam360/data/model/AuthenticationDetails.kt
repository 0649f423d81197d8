/*
 * Holds the authentication response's session settings, user identity and second-factor
 * configuration, filled by Gson from a JSON object whose upper-case keys map to these properties
 * through SerializedName. Every property is a read-only val, so a parsed instance is not changed
 * in place. The org list, OTP retry and expiry values, and the two Duo fields are nullable, so
 * they stay null when the server leaves those keys out. The nested data comes from OrgDetail,
 * UserRole and SecondFactor.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.calvodex.pam360.data.db.OrgDetail

/**
 * Keep stops the code shrinker from removing or renaming this class, because Gson fills it by
 * reflection. Expose on every property means each one is still read and written when Gson is set
 * to exclude unannotated fields. The role is read from either USERROLE or ROLE and is always
 * written back as USERROLE.
 */
@Keep
data class AuthenticationDetails(
    @Expose @SerializedName("AUTHKEY") val authKey: String,
    @Expose @SerializedName("CLIPBOARDTIMEOUT") val clipboardTimeout: Int,
    @Expose @SerializedName("ENFORCEMAXTIMELIMIT") val enforceMaxTimeLimit: Boolean,
    @Expose @SerializedName("ISAUTOFILLACCESS") val isAutofillAccess: Boolean,
    @Expose @SerializedName("ISAUTOLOGONACCESS") val isAutoLogonAccess: Boolean,
    @Expose @SerializedName("ISFINGERPRINTAUTHACCESS") val isFingerPrintAuthAccess: Boolean,
    @Expose @SerializedName("ISOFFLINECACHEDISABLED") val isOfflineCacheDisabled: Boolean,
    @Expose @SerializedName("ISPERSONALPASSOFFLINECACHEDISABLED") val isPersonalPassOfflineCacheDisabled: Boolean,
    @Expose @SerializedName("ISPERSONALTABENABLED") val isPersonalTabEnabled: Boolean,
    @Expose @SerializedName("ORGLIST") val orgList: List<OrgDetail>? = null,
    @Expose @SerializedName("PASSWORDDISPLAYTIMEOUT") val passwordDisplayTimeout: Int,
    @Expose @SerializedName("PREVENT_EXTENSION_ADD_ACCOUNT") val preventExtensionAddAccount: Boolean,
    @Expose @SerializedName("SESSIONTIMEOUT") val sessionTimeout: Int,
    @Expose @SerializedName("USEREMAILID") val userMailId: String,
    @Expose @SerializedName("USERFULLNAME") val userFullname: String,
    @Expose @SerializedName("USERID") val userId: String,
    @Expose @SerializedName("USERLANGUAGE") val userLanguage: String,
    @Expose @SerializedName("USERLOGINNAME") val userLoginName: String,
    @Expose @SerializedName(value = "USERROLE", alternate = ["ROLE"]) val userRole: UserRole,
    @Expose @SerializedName("FIRSTFACTORSECRETKEY") val firstFactorSecretKey: String,
    @Expose @SerializedName("ISSECONDFACTORENABLED") val isSecondFactorEnabled: Boolean,
    @Expose @SerializedName("SECONDFACTOR") val secondFactor: SecondFactor,
    @Expose @SerializedName("MOBILEOPENCONNECTIONACCESS") val isRemoteSessionOnMobileEnabled: Boolean,
    @Expose @SerializedName("MAXNOOFRETRIESFORRESENDOTP") val maxNoOfRetriesForResendOtp: Int? = null,
    @Expose @SerializedName("OTPEXPIRYTIME") val otpExpiryTime: Int? = null,
    @Expose @SerializedName("DUOAUTHURL") val duoAuthUrl: String? = null,
    @Expose @SerializedName("DUOURLEXPIRY") val duoUrlExpiry: Long? = null
)
