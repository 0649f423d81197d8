/*
 * Keeps app-wide settings in an encrypted preferences file, with each property delegated to a
 * typed preference manager inherited from BasePreference that reads and writes it under its
 * annotated key and default. Both keys and values are encrypted, so the raw keys handed to the
 * change listener are ciphertext and must be decrypted before matching. The install status is
 * computed on every read, not stored. Offline mode changes reach observableOfflineMode only after
 * registerOnSharedPreferenceChangeListener has been called.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.util.SkipPassphrasePeriod
import crypto.CryptoUtil
import util.getAppVersionName

class SettingsPreferences(
    context: Context, cryptoUtil: CryptoUtil, gson: Gson
) : BasePreference(context, SETTINGS_PREF_FILE_NAME, cryptoUtil, gson) {

    override val shouldEncryptKey: Boolean = true

    override val shouldEncryptValue: Boolean = true

    @PreferenceEntry(defaultString = "", preferenceKey = "app_version_name")
    var currAppVersionName: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "app_install_status")
    val appInstallStatus: AppInstallStatus
        get() {
            // An empty stored version gives FIRST_INSTALL, a stored "1.0" against a running "1.1"
            // gives UPDATED, and equal names give NOTHING. Nothing in this class writes
            // currAppVersionName, so the status stays the same until a caller stores the current
            // version.
            return when {
                currAppVersionName.isEmpty() -> AppInstallStatus.FIRST_INSTALL
                currAppVersionName != getAppVersionName(getAppContext()) -> AppInstallStatus.UPDATED
                else -> AppInstallStatus.NOTHING
            }
        }

    enum class AppInstallStatus {
        UPDATED, FIRST_INSTALL, NOTHING
    }

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_enhance_security_prompt_shown")
    var isEnhanceSecurityPromptShown: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_screenshots_allowed")
    var isScreenshotsAllowed: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = true, preferenceKey = "is_share_statistics")
    var isShareStatistics: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = true, preferenceKey = "is_send_crash_report")
    var isSendCrashReport: Boolean by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = KEEP_ALIVE_TIME_KEY)
    var keepAliveTime: KeepAlivePeriod by keepAlivePeriodPreferenceManager

    @PreferenceEntry(preferenceKey = SKIP_PASSPHRASE_TIME_KEY)
    var skipPassphraseTime: SkipPassphrasePeriod by skipPassphrasePeriodPreferenceManager

    @PreferenceEntry(defaultInt = DEFAULT_UI_MODE, preferenceKey = "ui_mode_selected_position")
    var uiMode: Int by intPreferenceManager

    @PreferenceEntry(defaultInt = 0, preferenceKey = "clear_clipboard_selected_position")
    var clearClipboardSelectedPosition: Int by intPreferenceManager

    /**
     * Emits the current offline mode whenever its preference changes.
     */
    val observableOfflineMode = MutableLiveData<Boolean>()

    @PreferenceEntry(defaultBoolean = false, preferenceKey = OFFLINE_MODE_KEY)
    var offlineMode: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultString = "1596531351000", preferenceKey = BUILD_NUMBER_MILLIS)
    var buildNumberMillis: String by stringPreferenceManager

    @PreferenceEntry(defaultString = "1610994600000", preferenceKey = IN_APP_RATING_MILLIS)
    var inAppRatingMillis: String by stringPreferenceManager

    // Keyset entries of the encrypted preferences are skipped; stored keys are encrypted, so they are decrypted before comparing
    private val sharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (getPrefs().value.contains(key)
            && key != "__zoho_vault_security_crypto_encrypted_prefs_key_keyset__"
            && key != "__zoho_vault_security_crypto_encrypted_prefs_value_keyset__"
        ) {
            if (decryptKey(key!!) == OFFLINE_MODE_KEY) {
                // Reads offlineMode back through its delegate so the decrypted stored value is
                // emitted; setValue must run on the main thread, unlike the postValue used for the
                // access-control flag.
                observableOfflineMode.value = offlineMode
            }
        }
    }

    fun registerOnSharedPreferenceChangeListener() {
        // Until this runs, offlineMode writes emit nothing; the listener is held in a field so the
        // weak reference SharedPreferences keeps to it stays reachable.
        getPrefs().value.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    companion object {
        private const val SETTINGS_PREF_FILE_NAME = "settings_preferences"
        /**
         * Used both by the annotation and by the listener match; changing it stores the value
         * under a new key, so earlier settings would read back as the default.
         */
        const val OFFLINE_MODE_KEY = "app_offline_mode"
        const val BUILD_NUMBER_MILLIS = "build_number_millis"
        const val IN_APP_RATING_MILLIS = "in_app_rating_millis"
        const val KEEP_ALIVE_TIME_KEY = "keep_alive_time"
        const val SKIP_PASSPHRASE_TIME_KEY = "skip_passphrase_time"
        const val DEFAULT_UI_MODE = -1
    }
}
