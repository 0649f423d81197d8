/*
 * Holds server connection, branding and legal-text settings in a preference file named
 * "server_preferences". Each property reads and writes through a string or boolean delegate
 * inherited from BasePreference. The storage key and default for each property come from its
 * PreferenceEntry annotation.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import crypto.CryptoUtil
import com.google.gson.Gson as n_2

class ServerPreferences(
    context: Context,
    cryptoUtil: CryptoUtil,
    gson: n_2
) :
    BasePreference(context, SERVER_PREF_FILE_NAME, cryptoUtil, gson) {

    companion object {
        /**
         * This constant is public and also serves as the default for rebrandLogoName. Code
         * elsewhere can compare against it to tell whether a custom logo name was ever stored.
         */
        const val DEFAULT_REBRAND_LOGO_NAME = "app_logo.png"
        private const val SERVER_PREF_FILE_NAME = "server_preferences"
    }

    /**
     * Sets the base class's key and value encryption flags to false for this file.
     */
    override val shouldEncryptKey: Boolean = false

    override val shouldEncryptValue: Boolean = false

    /**
     * No defaultString is given here, so the default is whatever PreferenceEntry declares for that
     * field. The same applies to loginButtonText.
     */
    @PreferenceEntry(preferenceKey = "server_build_number")
    var buildNumber: String by stringPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_server_set")
    var isServerSet: Boolean by booleanPreferenceManager

    /**
     * Until a URL is saved, reads return this fixed URL. isServerSet is a separate flag, so a
     * non-empty serverUrl does not by itself mean a server has been configured.
     */
    @PreferenceEntry(defaultString = "https://demo-server.example", preferenceKey = "server_url")
    var serverUrl: String by stringPreferenceManager

    @PreferenceEntry(defaultBoolean = true, preferenceKey = "is_msp_supported")
    var isMSPSupported: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultString = "", preferenceKey = "terms_title")
    var termsTitle: String by stringPreferenceManager

    @PreferenceEntry(defaultString = "", preferenceKey = "terms_message")
    var termsMessage: String by stringPreferenceManager

    @PreferenceEntry(defaultString = "", preferenceKey = "privacy_title")
    var privacyTitle: String by stringPreferenceManager

    @PreferenceEntry(defaultString = "", preferenceKey = "privacy_message")
    var privacyMessage: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "login_button_text")
    var loginButtonText: String by stringPreferenceManager

    @PreferenceEntry(defaultString = DEFAULT_REBRAND_LOGO_NAME, preferenceKey = "rebrand_logo_name")
    var rebrandLogoName: String by stringPreferenceManager

    @PreferenceEntry(defaultString = "en", preferenceKey = "server_base_language")
    var serverBaseLanguage: String by stringPreferenceManager

}
