/*
 * Stores app settings as encrypted key-value preferences, with each property read and written
 * through a delegate inherited from BasePreference under the key named in its PreferenceEntry
 * annotation. Offline mode is also published as LiveData. A change listener keeps that LiveData in
 * step with the stored value once registerSettingsPreferenceChangeListener has been called. The
 * install status compares the saved version name against the installed package's version name.
 */
package com.calvodex.pam360.core.preferences

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData as n0_2

import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.util.SkipPassphrasePeriod
import com.calvodex.pam360.preferences.PreferenceEntry

import com.calvodex.pam360.preferences.BasePreference
import com.google.gson.Gson

import crypto.CryptoUtil

class SettingsPreferences(
    context: Context,
    cryptoUtil: CryptoUtil,
    gson: Gson
) : BasePreference(context, SETTINGS_PREF_FILE_NAME, cryptoUtil, gson) {

    /**
     * Both keys and values are stored encrypted, so the change listener below has to decrypt a raw
     * key before it can compare it with a key constant.
     */
    override val shouldEncryptKey: Boolean = true
    override val shouldEncryptValue: Boolean = true

    /**
     * The key constants repeat the strings in the PreferenceEntry annotations, so any rename must
     * change both places or the listener will stop matching.
     */
    companion object {
        private const val SETTINGS_PREF_FILE_NAME = "settings_preferences"

        // Keys
        const val KEEP_ALIVE_TIME_KEY = "keep_alive_time"

        const val SKIP_PASSPHRASE_TIME_KEY = "skip_passphrase_time"

        const val OFFLINE_MODE_KEY = "app_offline_mode"

        const val BUILD_NUMBER_MILLIS = "build_number_millis"

        const val IN_APP_RATING_MILLIS = "in_app_rating_millis"

        const val ACCESS_REQUEST_WIDGET_PIN_REQUEST_CALLED = "access_request_widget_pin_request_called"

        const val SMART_LOGIN_WIDGET_PIN_REQUEST_CALLED = "smart_login_widget_pin_request_called"

        const val DEFAULT_UI_MODE = -1
    }

    @PreferenceEntry(defaultString = "", preferenceKey = "app_version_name")
    var currAppVersionName: String by stringPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_enhance_security_prompt_shown")
    var isEnhanceSecurityPromptShown: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_screenshots_allowed")
    var isScreenshotsAllowed: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = true, preferenceKey = "is_share_statistics")
    var isShareStatistics: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = true, preferenceKey = "is_send_crash_report")
    var isSendCrashReport: Boolean by booleanPreferenceManager

    @PreferenceEntry(preferenceKey = "keep_alive_time")
    var keepAliveTime: KeepAlivePeriod by keepAlivePeriodPreferenceManager

    @PreferenceEntry(preferenceKey = "skip_passphrase_time")
    var skipPassphraseTime: SkipPassphrasePeriod by skipPassphrasePeriodPreferenceManager

    @PreferenceEntry(defaultInt = 0, preferenceKey = "clear_clipboard_selected_position")
    var clearClipboardSelectedPosition: Int by intPreferenceManager

    /**
     * The default of -1 is the same value as DEFAULT_UI_MODE.
     */
    @PreferenceEntry(defaultInt = -1, preferenceKey = "ui_mode_selected_position")
    var uiMode: Int by intPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "app_offline_mode")
    var offlineMode: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultString = "1596531351000", preferenceKey = "build_number_millis") // 4th Aug, 2020
    var buildNumberMillis: String by stringPreferenceManager

    @PreferenceEntry(defaultString = "1610994600000", preferenceKey = "in_app_rating_millis") // 18th Jan, 2021
    var inAppRatingMillis: String by stringPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "access_request_widget_pin_request_called")
    var accessRequestWidgetPinRequestCalled: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "smart_login_widget_pin_request_called")
    var smartLoginWidgetPinRequestCalled: Boolean by booleanPreferenceManager

    /**
     * Until this is called, observableOfflineMode keeps the value it read at construction and does
     * not see later writes to offlineMode.
     */
    fun registerSettingsPreferenceChangeListener() {
        prefs.value.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    /**
     * This is seeded from the stored flag when the object is built, and from then on only the
     * listener updates it.
     */
    val observableOfflineMode: n0_2<Boolean> = n0_2(offlineMode)

    /**
     * The contains check skips keys that are no longer present, such as a removed entry, so only
     * keys that still hold a value reach decryptKey.
     */
    private val sharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            // The encryption keyset entries are not encrypted preference keys, so they are skipped
            if (prefs.value.contains(key)
                && key != "__zoho_vault_security_crypto_encrypted_prefs_key_keyset__"
                && key != "__zoho_vault_security_crypto_encrypted_prefs_value_keyset__"
            ) {
                // After decryption, only a change to app_offline_mode has an effect here; every
                // other setting is ignored.
                when (decryptKey(key!!)) {
                    OFFLINE_MODE_KEY -> {
                        observableOfflineMode.value = offlineMode
                    }
                }
            }
        }

    enum class AppInstallStatus {
        UPDATED,
        FIRST_INSTALL,
        NOTHING,
    }

    /**
     * Nothing in this getter writes currAppVersionName, so the result stays the same until that
     * property is updated somewhere else.
     */
    @PreferenceEntry(preferenceKey = "app_install_status")
    val appInstallStatus: AppInstallStatus
        get() {
            return when {
                currAppVersionName.isEmpty() -> {
                    AppInstallStatus.FIRST_INSTALL
                }

                // A null installed versionName is compared as an empty string. For example, a
                // saved "1.2" against an installed "1.3" gives UPDATED, and a saved "1.3" against
                // an installed "1.3" gives NOTHING.
                currAppVersionName != (appContext.packageManager.getPackageInfo(
                    appContext.packageName,
                    0
                ).versionName ?: "") -> {
                    AppInstallStatus.UPDATED
                }

                else -> {
                    AppInstallStatus.NOTHING
                }
            }
        }
}
