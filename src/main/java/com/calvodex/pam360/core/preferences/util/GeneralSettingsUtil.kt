package com.calvodex.pam360.core.preferences.util

import androidx.datastore.core.DataStore
import app.api.AuthApi
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.data.model.GeneralSettings
import com.calvodex.pam360.data.model.OrgGeneralSettings
import com.calvodex.pam360.util.NetworkState
import java.util.Locale

/**
 * Fetches an organisation's feature settings from the server and keeps them in the settings DataStore,
 * one entry per organisation (by lower-case name), where GeneralSettingsPreference reads them.
 */
class GeneralSettingsUtil(private val authApi: AuthApi, private val generalSettingsDataStore: DataStore<GeneralSettings>) {

    suspend fun fetchGeneralSettings(orgName: String): NetworkState = when (val result = authApi.getGeneralSettings(orgName)) {
        is SuccessResult -> {
            val key = orgName.lowercase(Locale.ROOT)
            generalSettingsDataStore.updateData { stored ->
                GeneralSettings(stored.list.filter { it.orgName != key } + OrgGeneralSettings(key, result.data))
            }
            NetworkState.SUCCESS
        }
        is ApiError -> NetworkState.FAILED.apply { message = result.message }
        is NetworkFailure -> NetworkState.NETWORK_ERROR.apply { message = result.message.orEmpty() }
        else -> NetworkState.FAILED
    }
}
