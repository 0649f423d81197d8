/*
 * Runs the first authentication step for the login chosen in the view model and publishes the
 * result through authResultLiveData, posting ApiLoading first. The selected domain decides what is
 * sent: the LOCAL domain sends the type "LOCAL" with no domain name, and any other sends the first
 * factor's name plus the domain's name. When the call succeeds and a second factor is enabled,
 * values from the response are copied into view-model fields that the second-factor and resend-OTP
 * steps read later.
 */
package app.login

import com.calvodex.pam360.data.model.SecondFactor
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.data.model.ServerDetailsResponse
import app.result.Result2
import app.result.SuccessResult
import app.result.ApiLoading

class DomainAuthLoader(private val viewModel: LoginViewModel) {

    suspend fun load() {
        val x = viewModel.selectedDomainLiveData
        viewModel.authResultLiveData.value = ApiLoading()
        // The selected value is compared by equality with a Domain built from "LOCAL", so a null
        // selection falls through to the first factor's name.
        val authType = if (x.value == ServerDetailsResponse.Domain("LOCAL")) "LOCAL" else viewModel.firstFactor.name
        val primaryCredential = viewModel.primaryCredential
        val password = viewModel.password
        // If nothing is selected and the type is not LOCAL, x.value!! throws before any request is
        // made.
        val y: String? = if(authType == "LOCAL") null else x.value!!.name
        val firstAuthResult: Result2<AuthenticationDetails> = viewModel.loginService.firstAuth(primaryCredential, password, authType, y)
        if (firstAuthResult is SuccessResult) {
            val authenticationDetails = firstAuthResult.data
            if (authenticationDetails.isSecondFactorEnabled) {
                viewModel.pendingDomainName = authenticationDetails.firstFactorSecretKey
                viewModel.secondFactor = authenticationDetails.secondFactor
                viewModel.pendingAuthToken = authenticationDetails.userLoginName
                viewModel.pendingMessage = authenticationDetails.userId
                viewModel.maxLoginAttempts = authenticationDetails.maxNoOfRetriesForResendOtp
                // A null expiry stays null here and is handled by the SMS branch below.
                viewModel.sessionTimeout = authenticationDetails.otpExpiryTime?.toLong()

                if (viewModel.secondFactor == SecondFactor.DUO_AUTH) {
                    viewModel.pendingOtp = authenticationDetails.duoAuthUrl ?: ""
                    viewModel.lastActivityTime = authenticationDetails.duoUrlExpiry ?: 0L
                }

                if (viewModel.secondFactor == SecondFactor.SMSPASSWORD_AUTH) {
                    viewModel.isSecondFactorChecked = true
                    // OTP expiry is in seconds; fall back to one minute
                    val timeoutInMillis = viewModel.sessionTimeout?.times(1000L)
                            ?: 60000L
                    // With an expiry of 120, lastPollTime is now plus 120000 ms, and with no
                    // expiry it is now plus 60000 ms.
                    viewModel.lastPollTime = System.currentTimeMillis() + timeoutInMillis
                    viewModel.isFirstFactorChecked = true

                }
            }
        }
        // The result is published only after the fields above are set, so an observer reacting to
        // success reads them already filled in; failures are passed on unchanged.
        viewModel.authResultLiveData.value = firstAuthResult
    }
}
