/*
 * Builds each preference store from the same Context, CryptoUtil and Gson, so every store gets the
 * same encryption helper and JSON serializer. The organization store also takes the AppDatabase.
 * Each call makes a new instance, and the class keeps no state between calls.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.preferences.SettingsPreferences
import crypto.CryptoUtil
import com.google.gson.Gson as n_2

class PreferenceModule {

    internal fun provideLoginPreference(context: Context, cryptoUtil: CryptoUtil, gson: n_2) =
        LoginPreferences(context, cryptoUtil, gson)

    /**
     * Only the organization store needs AppDatabase. This is the one place where the factory's
     * signature differs from the other six.
     */
    internal fun provideOrganizationPreference(context: Context, cryptoUtil: CryptoUtil, gson: n_2, appDatabase: AppDatabase) =
        OrganizationPreferences(context, cryptoUtil, gson, appDatabase)

    internal fun providePassphrasePreference(context: Context, cryptoUtil: CryptoUtil, gson: n_2) =
        PassphrasePreferences(context, cryptoUtil, gson)

    internal fun providePersonalPreference(context: Context, cryptoUtil: CryptoUtil, gson: n_2) =
        PersonalPreferences(context, cryptoUtil, gson)

    internal fun provideServerPreference(context: Context, cryptoUtil: CryptoUtil, gson: n_2) =
        ServerPreferences(context, cryptoUtil, gson)

    internal fun provideSettingsPreference(context: Context, cryptoUtil: CryptoUtil, gson: n_2) =
        SettingsPreferences(context, cryptoUtil, gson)

    internal fun provideUserRolePreference(context: Context, cryptoUtil: CryptoUtil, gson: n_2) =
        UserRolePreferences(context, cryptoUtil, gson)

}
