/*
 * Holds an account-details screen's state and starts its server and database work. Creation reads
 * the account metadata and resource id from the saved state and starts the details load. Each
 * other action launches on the IO dispatcher in viewModelScope and reports through its own
 * LiveData. Most actions keep their job and cancel the previous one of the same kind, so only the
 * newest request posts. Check-in, check-out and password fetches send passwordId, which the
 * details load sets.
 */
package app.listeners

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.AccountApi
import app.api.RemoteSessionApi
import offline.OfflineModeDelegate
import app.result.ApiError
import app.result.ApiLoading
import app.result.Result2 as ApiResult
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.data.model.TotpDetails
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.PasswordStatus
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import accounts.PasswordResult
import com.calvodex.pam360.data.model.AccountPasswordBody
import fc.enqueueRemoteSessionAudit

/**
 * Expects the saved state to carry the argument_account_meta JSON and argument_resource_id; init
 * throws if either is missing.
 */
class AccountDetailsViewModel(

    private val context: Context,
    val accountService: AccountApi,
    val appDatabase: AppDatabase,
    val offlineModeDelegate: OfflineModeDelegate,
    val gsonUtil: GsonUtil,
    private val loginPreferences: LoginPreferences,
    private val remoteSessionService: RemoteSessionApi,
    savedStateHandle: SavedStateHandle,

    ) : ViewModel() {

    /**
     * Kept only by refreshAccountDetails; the first load from fetchAccountDetails is neither
     * tracked nor cancelled.
     */
    private var accountDetailsJob: Job? = null
    var isOfflineLoaded: Boolean = false

    //Account Details Data
    var accountDetailsLiveData = MutableLiveData<AccountDetails>()
    /**
     * Receives LOADING and then the outcome of fetchAccountDetailsBody.
     */
    var accountDetailsState = MutableLiveData<NetworkState>()

    /**
     * Receives password-fetch failures other than code 600.
     */
    var networkStateLiveData = MutableLiveData<NetworkState>()
    /**
     * Holds a PasswordResult, or null once a shown password's display time has passed.
     */
    val snackbarState = MutableLiveData<Any?>()

    /** The details' load, under the name that the status refresh reads. */
    val networkState: MutableLiveData<NetworkState> get() = accountDetailsState

    var accountMeta: AccountMeta

    val resourceId: String

    /**
     * Set by fetchAccountDetailsBody from the loaded details.
     */
    lateinit var passwordId: String

    /**
     * Launches without keeping the job, so a second call runs alongside the first.
     */
    fun fetchAccountDetails() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchAccountDetailsBody()
        }
    }


    private var passwordUpdateJob: Job? = null
    var passwordUpdateState = MutableLiveData<Any>()
    /**
     * Posts ApiLoading before launching so the screen shows progress at once; a new call cancels
     * one still running.
     */
    fun updatePassword(resourceId: String, accountId: String) {
        passwordUpdateJob?.cancel()
        passwordUpdateState.postValue(ApiLoading())
        passwordUpdateJob = viewModelScope.launch(Dispatchers.IO) {
            updatePasswordBody(resourceId, accountId)
        }
    }

    private var customFieldJob: Job? = null
    var customFieldState = MutableLiveData<Any>()
    fun updateCustomField(resourceId: String, accountId: String, customFieldKey:String, customFieldValue:String) {
        customFieldJob?.cancel()
        customFieldState.postValue(ApiLoading())
        customFieldJob = viewModelScope.launch(Dispatchers.IO) {
            customFieldUpdateBody(resourceId, accountId, customFieldKey, customFieldValue)
        }
    }

    /** The account's one-time code: fetched while it shows, and again each time it expires. */
    var totpJob: Job? = null
    val totpResult = MutableLiveData<Any?>()
    /**
     * Each pass posts the raw result, so observers see failures too. The loop ends at the first
     * result that isn't a success carrying TotpDetails, and cancelling totpJob stops it.
     */
    fun fetchTotp() {
        totpJob?.cancel()
        totpJob = viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                val result = accountService.getTotpDetails(accountMeta.accountId)
                totpResult.postValue(result)
                val totp = (result as? SuccessResult<*>)?.data as? TotpDetails ?: break
                // Waits until the code expires, at least one second: 25 remaining seconds wait
                // 25000 ms, while 0 waits 1000 ms instead of refetching at once.
                delay(totp.remainingSeconds.coerceAtLeast(1) * 1000L)
            }
        }
    }

    /** The one-time token that opens a remote session on the account. */
    val remoteSessionState = MutableLiveData<Any?>()
    /**
     * Sends the two ids both as parameters and in a JSON body; the job isn't kept, so repeated
     * calls each post a result.
     */
    fun connect() {
        viewModelScope.launch(Dispatchers.IO) {
            val body = gsonUtil.toJson(mapOf("RESOURCEID" to resourceId, "ACCOUNTID" to accountMeta.accountId))
            remoteSessionState.postValue(remoteSessionService.getRemoteSessionOtp(resourceId, accountMeta.accountId, body))
        }
    }

    /**
     * Gets ApiLoading from refreshAccountDetails and ApiCompleted when fetchAccountDetailsBody
     * succeeds online.
     */
    val loadingState = MutableLiveData<Any>()
    fun refreshAccountDetails() {
        accountDetailsJob?.cancel()
        loadingState.postValue(ApiLoading())

        accountDetailsJob = viewModelScope.launch(Dispatchers.IO){
            refreshAccountDetailsJob()
        }
    }

    private var passwordFetchJob: Job? = null
    var passwordStatusState = MutableLiveData<NetworkState>()
    /**
     * Check-in and check-out share passwordFetchJob, so starting either cancels one still in
     * flight.
     */
    fun checkin() {
        passwordFetchJob?.cancel()

        passwordFetchJob = viewModelScope.launch(Dispatchers.IO){
            requestCheckin()
        }
    }

    fun checkout() {
        passwordFetchJob?.cancel()

        passwordFetchJob = viewModelScope.launch(Dispatchers.IO){
            requestCheckout()
        }
    }

    private var passwordJob: Job? = null

    /**
     * Fetches the password with the [reason] and [ticketId] that the account asks for: online from the
     * server, offline from the kept copy with an audit queued. The outcome goes to [snackbarState]; online, a
     * shown password is cleared again after the display timeout.
     */
    fun fetchPassword(reason: String?, ticketId: String?, resourceName: String? = null, accountName: String? = null) {
        // Cancelling also drops a pending display-timeout clear from the previous fetch, so it
        // cannot blank the new result.
        passwordJob?.cancel()
        passwordJob = viewModelScope.launch(Dispatchers.IO) {
            // Offline, the audit is queued and the kept copy is posted with code 200; with no kept
            // copy the password is null, and no timeout clear follows.
            if (offlineModeDelegate.settingsPreferences.offlineMode) {
                val kept = appDatabase.getOfflineDao().getOfflinePassword(passwordId)
                enqueueRemoteSessionAudit(context, "PASSWORD_RETRIEVED", resourceName, accountName, reason)
                snackbarState.postValue(PasswordResult(200, kept?.password?.value))
                return@launch
            }
            val result = accountService.getPassword(gsonUtil.toJson(AccountPasswordBody(reason, passwordId, ticketId)))
            when (result) {
                is SuccessResult -> {
                    snackbarState.postValue(PasswordResult(200, result.data.password))
                    // A timeout of 0 keeps the password shown; otherwise a timeout of 30 waits
                    // 30000 ms and then posts null to hide it.
                    if (loginPreferences.passwordDisplayTimeout == 0) return@launch
                    delay(loginPreferences.passwordDisplayTimeout * 1000L)
                    snackbarState.postValue(null)
                }
                is ApiError -> {
                    // Code 600 is passed through and reported nowhere else; every other error code
                    // becomes 404 and also goes to networkStateLiveData as FAILED.
                    snackbarState.postValue(PasswordResult(if (result.code == 600) 600 else 404, null))
                    if (result.code != 600) networkStateLiveData.postValue(NetworkState.FAILED.apply { message = result.message; code = result.code })
                }
                is NetworkFailure -> {
                    // Network failures become 404 too, with NETWORK_ERROR carrying only the
                    // message.
                    snackbarState.postValue(PasswordResult(404, null))
                    networkStateLiveData.postValue(NetworkState.NETWORK_ERROR.apply { message = result.message })
                }
                else -> Unit
            }
        }
    }

    init {
        // Both fields are assigned before fetchAccountDetails, whose load reads accountMeta and
        // resourceId.
        accountMeta = gsonUtil.gson.fromJson(
            savedStateHandle.get<String>("argument_account_meta")!!,
            AccountMeta::class.java
        )

        resourceId = savedStateHandle.get<String>("argument_resource_id")!!

        fetchAccountDetails()
    }

}

// Applies a check-in/check-out response: updates the shown details or reports the failure.
internal fun applyPasswordResult(viewModel: AccountDetailsViewModel, result: ApiResult<*>) {
    // Success writes accountDetailsLiveData, while a NONE status or an error goes to
    // passwordStatusState.
    val state = viewModel.passwordStatusState
    when (result) {
        is SuccessResult<*> -> {
            val passwordStatus = (result.data as AccountDetails).passwordStatus
            // A NONE status counts as a failure, reported with the raw status text.
            if (passwordStatus.status != PasswordStatus.NONE) {
                // Copies the currently shown details with the new status, so the details must
                // already be loaded.
                val details = viewModel.accountDetailsLiveData.value!!.copy(passwordStatus = passwordStatus)
                viewModel.accountDetailsLiveData.postValue(details)
                return
            }
            state.postValue(NetworkState.FAILED.apply {
                message = passwordStatus.raw
            })
        }

        is ApiError -> {
            state.postValue(NetworkState.FAILED.apply {
                message = result.message
                code = result.code
            })
        }

        is NetworkFailure -> {
            // Network failures are reported as FAILED here, not NETWORK_ERROR.
            state.postValue(NetworkState.FAILED.apply {
                message = result.message
                code = result.code
            })
        }

        else -> {}
    }
}

/** Posts from any thread, under the name the TOTP toggle calls. */
internal fun <T> MutableLiveData<T>.post(value: T) = postValue(value)
