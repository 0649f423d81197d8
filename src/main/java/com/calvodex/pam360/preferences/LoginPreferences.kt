/*
 * Holds one account's login and session state as delegated properties. Each property is stored
 * under the key named in its PreferenceEntry annotation, in the single login_preferences store.
 * BasePreference supplies a manager for each value type, and that manager reads the annotation for
 * the key and any default. No property depends on another, and no order of calls is needed.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import crypto.CryptoUtil
import com.google.gson.Gson as n_2

class LoginPreferences(context: Context, cryptoUtil: CryptoUtil, gson: n_2) :
    BasePreference(context, LOGIN_PREF_FILE_NAME, cryptoUtil, gson) {

    /**
     * Both flags are true here, so BasePreference's key and value encryption options are both
     * switched on for every entry in this store.
     */
    override val shouldEncryptKey: Boolean = true
    override val shouldEncryptValue: Boolean = true

    /**
     * firstFactor and userRole use their own managers rather than a primitive one, so their types
     * and stored forms come from those managers.
     */
    @PreferenceEntry(preferenceKey = "first_factor")
    var firstFactor by firstFactorPreferenceManager

    @PreferenceEntry(preferenceKey = "domain_name")
    var domainName by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "is_logged_in", defaultBoolean = false)
    var isLoggedIn by booleanPreferenceManager

    /**
     * Unlike the other flags, this one defaults to true. With nothing stored, a read returns true,
     * so a fresh store counts as terminated until something writes false.
     */
    @PreferenceEntry(preferenceKey = "is_session_terminated", defaultBoolean = true)
    var isSessionTerminated by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "user_full_name")
    var userFullName by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "user_primary_credential")
    var userPrimaryCredential by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "user_login_name")
    var userLoginName by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "user_login_password")
    var userLoginPassword by stringPreferenceManager

    /**
     * Assigns through the string delegate, so the write goes to the user_login_password key like
     * any other assignment.
     */
    fun resetUserLoginPassword() {
        userLoginPassword = ""
    }

    @PreferenceEntry(preferenceKey = "user_id")
    var userId by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "user_mail_id")
    var userMailId by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "user_role")
    var userRole by userRolePreferenceManager

    @PreferenceEntry(preferenceKey = "user_language")
    var userLanguage by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "auth_key")
    var authKey by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "is_swift_login_enable")
    var isSwiftLoginEnable by booleanPreferenceManager

    /**
     * With nothing stored, this reads 0.
     */
    @PreferenceEntry(preferenceKey = "password_display_timeout", defaultInt = 0)
    var passwordDisplayTimeout by intPreferenceManager

    @PreferenceEntry(preferenceKey = "skip_saml", defaultBoolean = false)
    var skipSaml by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "is_pam_user", defaultBoolean = false)
    var isPamUser by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "is_user_authenticated", defaultBoolean = false)
    var isUserAuthenticated by booleanPreferenceManager

    /**
     * This is the only property with a declared type; the others take theirs from their delegate's
     * getter.
     */
    @PreferenceEntry(preferenceKey = "has_user_trusted_self_signed_server", defaultBoolean = false)
    var hasUserTrustedSelfSignedServer: Boolean by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "trusted_server_fingerprint", defaultString = "")
    var trustedServerFingerprint by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "is_remote_session_on_mobile_enabled", defaultBoolean = false)
    var isRemoteSessionOnMobileEnabled by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "is_post_notifications_request_popup_shown", defaultBoolean = false)
    var isPostNotificationRequestPopupShown by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "login_session_id", defaultString = "")
    var loginSessionID by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "is_privacy_policy_accepted", defaultBoolean = false)
    var isPrivacyPolicyAccepted by booleanPreferenceManager

    companion object {
        /**
         * Passed to BasePreference as the store name, so every property in this class shares that
         * one store.
         */
        private const val LOGIN_PREF_FILE_NAME = "login_preferences"
    }

}
