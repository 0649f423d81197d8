package app.listeners

import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.data.model.AccountPasswordBody
import com.google.gson.JsonObject

/** Loads the account's details again; the view model's loading state hears when they are in. */
internal suspend fun AccountDetailsViewModel.refreshAccountDetailsJob() = fetchAccountDetailsBody()

/**
 * Asks for access to the password (`REQUEST_PASSWORD`): the new status shows in the details; the
 * outcome goes to the password update state.
 */
internal suspend fun AccountDetailsViewModel.updatePasswordBody(resourceId: String, accountId: String) {
    val result = accountService.requestPassword(gsonUtil.toJson(AccountPasswordBody(null, passwordId, null)))
    if (result is SuccessResult) {
        accountDetailsLiveData.value?.let { accountDetailsLiveData.postValue(it.copy(passwordStatus = result.data.passwordStatus)) }
    }
    passwordUpdateState.postValue(result)
}

/**
 * Saves an edited custom field of the account (`PUT v1/resources/{resourceId}/accounts/{accountId}`),
 * then loads the details again so that the new value shows; the outcome goes to the custom field state.
 */
internal suspend fun AccountDetailsViewModel.customFieldUpdateBody(resourceId: String, accountId: String, customFieldKey: String, customFieldValue: String) {
    val body = JsonObject().apply { addProperty(customFieldKey, customFieldValue) }
    val result = accountService.updateAccount(resourceId, accountId, body.toString())
    customFieldState.postValue(result)
    if (result is SuccessResult) fetchAccountDetailsBody()
    else if (result is ApiError || result is NetworkFailure) return
}
