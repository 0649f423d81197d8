/*
 * Runs one login or session task on a LoginViewModel, chosen by the stepId fixed at construction,
 * and shares that view model's state with DomainAuthLoader. Steps 1 and 2 return the fetched
 * result to the caller; every other step returns Unit and reports progress through a LiveData
 * field, usually posting LOADING first and then SUCCESS or FAILED. Step 3 reads the
 * pendingAuthToken, pendingDomainName and secondFactor fields that DomainAuthLoader.load sets
 * after the first factor, and step 6 also reads pendingMessage. Every stepId outside 0 to 7 takes
 * the session-termination branch.
 */
package app.login

import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.data.model.AddAuditBody
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.PAMV2Request
import com.calvodex.pam360.data.model.ResendOTPBody
import com.calvodex.pam360.data.model.SecondFactor
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.SuccessResult

class LoginCoroutine(private val stepId: Int, private val viewModel: LoginViewModel) {

    suspend fun run(): Any? {
        when (stepId) {
            0 -> {
                viewModel.navigationLiveData.value = NetworkState.LOADING
                val result = viewModel.loginService.getFeatureRoles()
                // A result that is none of the three handled types leaves LOADING as the last
                // posted state.
                if (result is SuccessResult) {
                    viewModel.updateUserRolePermissions(result.data)
                    viewModel.navigationLiveData.value = NetworkState.SUCCESS
                } else if (result is ApiError) {
                    viewModel.navigationLiveData.value = NetworkState.FAILED.apply { message = result.message }
                } else if (result is NetworkFailure) {
                    viewModel.navigationLiveData.value = NetworkState.FAILED.apply { message = result.message.orEmpty() }
                }
            }
            1 -> {
                return viewModel.generalSettingsUtil.fetchGeneralSettings(viewModel.orgUrlName)
            }
            2 -> {
                return viewModel.loginService.getFeatureRoles()
            }
            3 -> {
                viewModel.authResultLiveData.value = ApiLoading()
                // PHONE_AUTH goes through the long-timeout call; every other factor uses the
                // normal call, which also receives pendingUserName.
                if (viewModel.secondFactor == SecondFactor.PHONE_AUTH) {
                    viewModel.authResultLiveData.value = viewModel.loginService.secondAuthLongTimeout(viewModel.pendingAuthToken, viewModel.pendingDomainName, viewModel.secondFactor.name)
                } else {
                    viewModel.authResultLiveData.value = viewModel.loginService.secondAuth(viewModel.pendingAuthToken, viewModel.pendingDomainName, viewModel.secondFactor.name, viewModel.pendingUserName)
                }
            }
            4 -> {
                val context = viewModel.context
                viewModel.statusLiveData.value = NetworkState.LOADING
                if (!viewModel.loginPreference.isSessionTerminated) {
                    // Session still active: follow the logout result until it completes
                    val logoutResponse = viewModel.logoutDelegate.logoutAsync(context!!, viewModel.viewModelScope)
                    viewModel.statusLiveData.addSource(logoutResponse) {
                        // A null emission from the logout source is posted as FAILED, and any
                        // non-null value is posted as SUCCESS.
                        if(it==null){
                            viewModel.statusLiveData.value = NetworkState.FAILED
                        }else{
                            viewModel.statusLiveData.value = NetworkState.SUCCESS
                        }
                    }
                }else{
                    // When the session is already marked terminated, logout runs locally and
                    // SUCCESS is posted at once; context!! throws if the view model has no
                    // context.
                    viewModel.logoutDelegate.performLogout(context!!)
                    viewModel.statusLiveData.value = NetworkState.SUCCESS
                }
            }
            5 -> {
                viewModel.logoutDelegate.performLogout(viewModel.context!!)
            }
            6 -> {
                viewModel.resendOtpLiveData.value = NetworkState.LOADING
                // The body carries values that DomainAuthLoader copied from the first-auth
                // response, so this step must follow a successful first factor.
                val requestBody = viewModel.gsonUtil.getGson().toJson(ResendOTPBody(viewModel.pendingDomainName,
                        viewModel.secondFactor.name, viewModel.pendingMessage))
                val response = viewModel.loginService.resetOtp(viewModel.orgUrlName, requestBody)
                if (response is SuccessResult) {
                    viewModel.resendOtpLiveData.value = NetworkState.SUCCESS.apply { message = response.message.orEmpty() }
                } else if (response is ApiError) {
                    viewModel.resendOtpLiveData.value = NetworkState.FAILED.apply { message = response.message }
                } else if (response is NetworkFailure) {
                    viewModel.resendOtpLiveData.value = NetworkState.FAILED.apply { message = response.message.orEmpty() }
                }
            }
            7 -> {
                val appDatabase = viewModel.appDatabase
                val statusLiveData = viewModel.errorLiveData
                // Step 7 uploads the audits stored offline; with none stored, it posts SUCCESS and
                // returns without a network call.
                val ignoredItems = appDatabase.getOfflineDao().getAllAudits()
                if (ignoredItems.isEmpty()) {
                    statusLiveData.value = NetworkState.SUCCESS
                    return Unit
                }

                statusLiveData.value = NetworkState.LOADING
                val json = viewModel.gsonUtil.getGson().toJson(ignoredItems)
                val status = viewModel.loginService.addOfflineAudit(json)
                if (status is SuccessResult) {
                    // The rows are deleted only after a successful upload, so a failed upload
                    // keeps them stored for a later run, while SUCCESS is still posted below.
                    appDatabase.getOfflineDao().deleteAudits(ignoredItems)
                }
                statusLiveData.value = NetworkState.SUCCESS
            }
            else -> {
                val preference = viewModel.loginPreference
                val statusLiveData =
                    viewModel.sessionTerminationLiveData
                statusLiveData.value = NetworkState.LOADING
                val requestBody = AddAuditBody(
                    "USER", "MOBILE_SESSION_TERMINATED",
                    "Mobile session expired", preference.userLoginName
                )
                // The audit body is wrapped in a request operation and then a PAMV2Request before
                // being serialized with Gson.
                val operation = PAMV2Request.RequestOperation(requestBody)
                val pamRequest = PAMV2Request(operation)
                val body = viewModel.gsonUtil.getGson().toJson(pamRequest)
                viewModel.loginService.addAudit(body)
                // The flag is set whatever addAudit returned, and step 4 reads it to choose the
                // local logout path instead of logoutAsync.
                preference.isSessionTerminated = true
                statusLiveData.value = NetworkState.SUCCESS
            }
        }
        return Unit
    }
}
