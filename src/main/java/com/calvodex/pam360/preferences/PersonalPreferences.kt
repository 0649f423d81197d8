/*
 * Holds the personal area's switches, its passphrase and URL, a session-validation flag and
 * swift-login prompt flags in the file named by PERSONAL_PREF_FILE_NAME, with both encryption
 * switches on. Each property is a BasePreference delegate keyed by its @PreferenceEntry
 * annotation. clearPersonalPassphrase resets the stored passphrase and the session flag together.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import crypto.CryptoUtil
import com.google.gson.Gson as n_2

class PersonalPreferences
    constructor(
        context: Context,
        cryptoUtil: CryptoUtil,
        gson: n_2
    ) :
    BasePreference(context, PERSONAL_PREF_FILE_NAME, cryptoUtil, gson) {

    override val shouldEncryptKey: Boolean = true
    override val shouldEncryptValue: Boolean = true

    @PreferenceEntry(preferenceKey = "is_personal_enabled", defaultBoolean = false)
    var isPersonalEnabled: Boolean by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "is_personal_offline_enabled", defaultBoolean = false)
    var isPersonalOfflineEnabled: Boolean by booleanPreferenceManager


    // The function below has the same Kotlin name as this property, so @JvmName keeps it from
    // clashing with the property's JVM getter. Both return the same stored value.
    @PreferenceEntry(preferenceKey = "is_validated_for_session", defaultBoolean = false)
    var isPassphraseValidatedForThisSession: Boolean by booleanPreferenceManager

    /** The same, as the personal search page calls it. */
    @JvmName("passphraseValidatedForThisSession")
    fun isPassphraseValidatedForThisSession() = isPassphraseValidatedForThisSession

    @PreferenceEntry(preferenceKey = "is_personal_passphrase_configured", defaultBoolean = false)
    var isPersonalPassphraseConfigured: Boolean by booleanPreferenceManager

    // The only flag in this file that defaults to true.
    @PreferenceEntry(preferenceKey = "is_personal_passphrase_needed", defaultBoolean = true)
    var isPersonalPassphraseNeeded: Boolean by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "personal_passphrase")
    var personalPassphrase: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "personal_org_url")
    var personalOrgUrl: String by stringPreferenceManager
    @PreferenceEntry(preferenceKey = "is_personal_swift_login_enable_prompt_shown", defaultBoolean = false)
    var isSwiftLoginEnablePromptShown: Boolean by booleanPreferenceManager

    // Kept under its own key, separate from the same-named flag in PassphrasePreferences.
    @PreferenceEntry(preferenceKey = "is_personal_swift_login_enable_prompt_disabled", defaultBoolean = false)
    var isSwiftLoginEnablePromptDisabled: Boolean by booleanPreferenceManager

    /** Forgets the personal passphrase: it is asked for again the next time the area opens. */
    fun clearPersonalPassphrase() {
        // An empty string is written instead of removing the key. The session flag is cleared with
        // it, so a later read does not report the cleared passphrase as validated.
        personalPassphrase = ""
        isPassphraseValidatedForThisSession = false
    }

    companion object {
        const val PERSONAL_PREF_FILE_NAME = "personal_file_name"
    }
}
