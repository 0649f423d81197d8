/*
 * Loads an account's details and sends check-in and check-out requests, as extensions that run
 * inside AccountDetailsViewModel's coroutines. When offline mode is on, the details come from the
 * offline database; otherwise they come from the account service. Either way they land in
 * accountDetailsLiveData, with progress and failures in accountDetailsState. The load also records
 * passwordId, which the check-in, check-out and password requests send, so it has to finish before
 * those calls. Check-in and check-out results go through applyPasswordResult.
 */
package app.listeners

import app.result.ApiCompleted
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.data.model.AccountDetailBody
import com.calvodex.pam360.data.model.AccountPasswordBody
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.CustomFieldDetail
import com.calvodex.pam360.core.preferences.SettingsPreferences

/**
 * Sends only the passwordId; the other two body fields stay null.
 */
internal suspend fun AccountDetailsViewModel.requestCheckin() {
    val body = gsonUtil.toJson(
        AccountPasswordBody(null, this.passwordId, null)
    )
    val result = accountService.requestCheckin(body)
    applyPasswordResult(this, result)
}

internal suspend fun AccountDetailsViewModel.requestCheckout() {
    val body = gsonUtil.toJson(
        AccountPasswordBody(null, this.passwordId, null)
    )
    val result = accountService.requestCheckout(body)
    applyPasswordResult(this, result)
}

/**
 * Posts LOADING first, then SUCCESS, FAILED or NETWORK_ERROR; an online result of any other kind
 * leaves the state at LOADING.
 */
internal suspend fun AccountDetailsViewModel.fetchAccountDetailsBody() {
    val loadingState = this.accountDetailsLiveData
    val accountMeta = this.accountMeta
    val state = this.accountDetailsState

    state.postValue(NetworkState.LOADING)

    if ((offlineModeDelegate.settingsPreferences as SettingsPreferences).offlineMode) {

        val offlineDb = appDatabase.getOfflineDao()
        val entityId = accountMeta.accountId

        val offlineData = offlineDb.getAccountDetailsWithCustomFields(entityId)


        val customFields = ArrayList<CustomFieldDetail>()
        // Rebuilds each stored custom field as a CustomFieldDetail; every stored secure value must
        // be present, since a null one throws.
        for (cf in offlineData.customFields) {
            customFields.add(
                CustomFieldDetail(
                    cf.columnName,
                    cf.fieldLabel,
                    cf.fieldType,
                    cf.secureData.value!!
                )
            )
        }

        val accountDetails = offlineData.accountDetails

        val offlineResponse = AccountDetails(
            description = accountDetails.description,
            lastAccessedTime = accountDetails.lastAccessedTime,
            lastModifiedTime = accountDetails.lastModifiedTime,
            passwordStatus = accountDetails.passwordStatus,
            passwordId = accountDetails.passwordId,
            isTotpConfigured = accountDetails.isTotpConfigured,
            totpValidity = accountDetails.totpValidity,
            customFields = customFields
        )
        // Sets passwordId so later check-in, check-out and password fetches have it; reading this
        // lateinit field before any load throws.
        passwordId = accountDetails.passwordId

        loadingState.postValue(offlineResponse)
        state.postValue(NetworkState.SUCCESS)

    } else {
        val requestBody = gsonUtil.toJson(
            AccountDetailBody(
                accountMeta.accountId,
                resourceId
            )
        )

        when (val result = accountService.fetchAccountDetails(requestBody)) {
            is SuccessResult<*> -> {
                val response = result.data as AccountDetails

                passwordId = response.passwordId
                // Goes to the ViewModel's loadingState field, not the local alias above: the same
                // LiveData that refreshAccountDetails sets to ApiLoading.
                this.loadingState.postValue(ApiCompleted())

                loadingState.postValue(response)
                state.postValue(NetworkState.SUCCESS)
            }

            is ApiError -> {
                // Sets message and code on the FAILED value itself before posting it.
                state.postValue(NetworkState.FAILED.apply {
                    message = result.message
                    code = result.code
                })
            }

            is NetworkFailure -> {
                state.postValue(NetworkState.NETWORK_ERROR.apply {
                    message = result.message
                    code = result.code
                })
            }

            else -> {}
        }
    }
}
