/*
 * Keeps organization identity and flags in the preference file named by
 * ORGANIZATION_PREF_FILE_NAME. Each property is delegated to a BasePreference manager, with its
 * key and default given by its @PreferenceEntry annotation. Both encryption switches are off here.
 * Of these three preference classes, it is the only one that passes an AppDatabase to the base
 * class. The current and logged-in organization fields are stored under separate keys but share
 * defaults.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import com.calvodex.pam360.core.database.AppDatabase
import crypto.CryptoUtil
import com.google.gson.Gson as n_2

class OrganizationPreferences
    constructor(
        context: Context,
        cryptoUtil: CryptoUtil,
        gson: n_2,
        appDatabase: AppDatabase
    ) :
    BasePreference(context, ORGANIZATION_PREF_FILE_NAME, cryptoUtil, gson, appDatabase) {

    override val shouldEncryptKey: Boolean = false
    override val shouldEncryptValue: Boolean = false

    @PreferenceEntry(preferenceKey = "organization_name", defaultString = DEFAULT_ORGANIZATION_NAME)
    var orgName: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "organization_url_name", defaultString = DEFAULT_ORGANIZATION_URL_NAME)
    var orgUrlName: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "organization_id", defaultString = DEFAULT_ORGANIZATION_ID)
    var orgId: String by stringPreferenceManager

    // Unlike isMspBuild, this Boolean goes through offlineCachePreferenceManager rather than
    // booleanPreferenceManager.
    @PreferenceEntry(preferenceKey = "is_offline_cache_enabled", defaultBoolean = true)
    var isOfflineCacheEnabled: Boolean by offlineCachePreferenceManager

    // Until they are written, these three read the same defaults as orgUrlName, orgId and orgName.
    @PreferenceEntry(preferenceKey = "logged_in_org_url_name", defaultString = DEFAULT_ORGANIZATION_URL_NAME)
    var loggedInOrgUrlName: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "logged_in_org_id", defaultString = DEFAULT_ORGANIZATION_ID)
    var loggedInOrgId: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "logged_in_org_name", defaultString = DEFAULT_ORGANIZATION_NAME)
    var loggedInOrgName: String by stringPreferenceManager

    @PreferenceEntry(preferenceKey = "is_msp_build", defaultBoolean = true)
    var isMspBuild: Boolean by booleanPreferenceManager

    companion object {
        private const val ORGANIZATION_PREF_FILE_NAME = "organization_preferences"
        const val DEFAULT_ORGANIZATION_NAME = "MSPOrg"
        const val DEFAULT_ORGANIZATION_ID = "1"
        const val DEFAULT_ORGANIZATION_URL_NAME = "msp"
    }
}
