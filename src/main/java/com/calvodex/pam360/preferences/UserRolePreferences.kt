/*
 * Holds the current user's role capability flags in an encrypted preferences file, each a boolean
 * delegated to the inherited boolean manager and defaulting to false, so an empty file grants none
 * of them. Keys are encrypted too, which is why the change listener decrypts a changed key before
 * comparing it. Only the access-control flag is observable, and only after
 * registerUserRolePreferenceChangeListener has been called.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import crypto.CryptoUtil

class UserRolePreferences(
    context: Context, cryptoUtil: CryptoUtil, gson: Gson
) : BasePreference(context, USER_ROLE_PREF_FILE_NAME, cryptoUtil, gson) {

    override val shouldEncryptKey: Boolean = true

    override val shouldEncryptValue: Boolean = true

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_access_control_enabled")
    var isAccessControlEnabled: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_resource_group_enabled")
    var isResourceGroupEnabled: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_auto_logon_enabled")
    var isAutoLogonEnabled: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "can_view_ssh_keys")
    var canViewSshKeys: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_ssh_keys_management_enabled")
    var isSshKeysManagementEnabled: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "is_certificate_management_enabled")
    var isCertificateManagementEnabled: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "can_perform_csr_operations")
    var canPerformCsrOperations: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "can_perform_certificates_operations")
    var canPerformCertificateOperations: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "can_create_ssh_key")
    var canCreateSSSHKey: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "can_view_csr")
    var canViewCsr: Boolean by booleanPreferenceManager

    @PreferenceEntry(defaultBoolean = false, preferenceKey = "can_view_certificates")
    var canViewCertificates: Boolean by booleanPreferenceManager

    /** The access-control flag, posted whenever it is written (once the listener is registered). */
    val observableAccessControl = MutableLiveData<Boolean>()

    /** Held as a field: SharedPreferences keeps its listeners only weakly. */
    private val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        // the keyset entries are not encrypted preference keys
        if (key != null && key != KEY_KEYSET_ALIAS && key != VALUE_KEYSET_ALIAS && prefs.value.contains(key) &&
            decryptKey(key) == ACCESS_CONTROL_KEY
        ) {
            // postValue hands the update to the main thread, so this works whichever thread wrote
            // the preference; several quick writes may arrive as just the latest value.
            observableAccessControl.postValue(isAccessControlEnabled)
        }
    }

    fun registerUserRolePreferenceChangeListener() {
        // observableAccessControl holds no value until the first access-control write after this
        // call, so observers get the starting state only by reading isAccessControlEnabled.
        prefs.value.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    companion object {
        /**
         * Must equal the preferenceKey of isAccessControlEnabled; if the two differ the listener
         * never matches and nothing is posted.
         */
        private const val ACCESS_CONTROL_KEY = "is_access_control_enabled"
        private const val USER_ROLE_PREF_FILE_NAME = "user_role_preferences"
    }
}
