/*
 * Stores passphrase state, the passphrase itself, a pause time and a failed-attempt count in the
 * file named by PASSPHRASE_PREF_FILE_NAME, with both encryption switches on. Every property is
 * read and written through a BasePreference delegate.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import crypto.CryptoUtil
import com.google.gson.Gson as n_2

class PassphrasePreferences
    constructor(
        context: Context,
        cryptoUtil: CryptoUtil,
        gson: n_2
    ) : BasePreference(context, PASSPHRASE_PREF_FILE_NAME, cryptoUtil, gson) {

    override val shouldEncryptKey: Boolean = true
    override val shouldEncryptValue: Boolean = true

    @PreferenceEntry(preferenceKey = "is_passphrase_set")
    var isPassphraseSet: Boolean by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "passphrase")
    var passphrase: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "pause_time")
    var pauseTime: Long by longPreferenceManager

    // Starts at 0. resetFailedAttempts sets it back to 0 and decrementFailedAttempt lowers it by
    // one.
    @PreferenceEntry(preferenceKey = "passphrase_failed_attempts_count", defaultInt = 0)
    var failedAttempts: Int by intPreferenceManager

    @PreferenceEntry(preferenceKey = "is_swift_login_enable_prompt_disbled", defaultBoolean = false)
    var isSwiftLoginEnablePromptDisabled: Boolean by booleanPreferenceManager

    fun resetFailedAttempts() {
        failedAttempts = 0
    }

    fun decrementFailedAttempt() {
        // Reads the stored count and writes it back one lower through the delegate, so 3 becomes 2
        // and 0 becomes -1.
        failedAttempts--
    }

    companion object {
        const val PASSPHRASE_PREF_FILE_NAME = "passphrase_file_name"
    }
}
