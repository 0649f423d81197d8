/*
 * Holds the password request list that the tab pages share and tracks two separate loading states.
 * Construction starts a fetch on the IO dispatcher, and the server's per-requester groups are
 * flattened into requestsLiveData on the main thread. pendingPR, checkedInPR and allPR all derive
 * from that one list. After an approve, check-in or reject call, replaceRequest swaps or removes
 * one entry, and every derived list updates. fetchState covers list loading and networkState
 * covers per-request actions.
 */
package passwordrequest.ui

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.api.PasswordRequestApi
import app.result.asNetworkState
import androidx.lifecycle.LiveData
import app.result.SuccessResult
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.PasswordRequest
import com.calvodex.pam360.data.model.PasswordRequestListResponse
import com.calvodex.pam360.data.model.PasswordRequestUpdatedStatus
import com.calvodex.pam360.data.util.GsonUtil
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import offline.OfflineModeDelegate

class PasswordRequestViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val passwordRequestService: PasswordRequestApi,
    val gsonUtil: GsonUtil,
    private val offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {

    /**
     * Posted as LOADING from the IO thread, then set to SUCCESS or the mapped failure once the
     * call returns.
     */
    val fetchState = MutableLiveData<NetworkState>()

    private val requestsLiveData = MutableLiveData<List<PasswordRequest>>()
    val pendingPR: MediatorLiveData<List<PasswordRequest>> =
        requestsLiveData.processFilterWithGroup()

    val checkedInPR = requestsLiveData.map { it.processUserActions() }

    val allPR: LiveData<List<PasswordRequest>> = requestsLiveData

    val networkState = MutableLiveData<NetworkState>()

    init {
        fetchRequests()
    }

    /**
     * Returns false plus a prompt while busy, otherwise true and an empty string. A running fetch
     * wins over a running action, so if both are LOADING the fetching prompt is shown.
     */
    fun getLoadingPrompt(): Pair<Boolean, String> {
        return when {
            fetchState.value == NetworkState.LOADING -> Pair(
                false,
                context.getString(R.string.password_access_request_fetching_requests_prompt)
            )
            networkState.value == NetworkState.LOADING -> Pair(
                false,
                context.getString(R.string.password_access_request_processing_request_prompt)
            )
            else -> Pair(true, "")
        }
    }

    fun fetchRequests() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchPasswordRequests()
        }
    }

    private suspend fun fetchPasswordRequests() {
        fetchState.postValue(NetworkState.LOADING)
        val result = passwordRequestService.getPasswordRequests()
        if (result is SuccessResult<*>) {
            // The list and SUCCESS are both set with setValue on the main thread, so observers of
            // fetchState already find the new list in place.
            withContext(Dispatchers.Main) {
                // The server groups the requests by requester; each row takes its requester's names.
                requestsLiveData.value = (result.data as List<PasswordRequestListResponse>).flatMap { group ->
                    group.passwordRequestList.onEach {
                        it.requesterName = group.requesterName
                        it.requesterFullName = group.requesterFullName
                        it.requesterId = group.requesterId
                    }
                }
                fetchState.value = NetworkState.SUCCESS
                offlineModeDelegate.deleteUnusedPasswordRequestBlobs()
            }
        } else {
            fetchState.postValue(result.asNetworkState())
        }
    }

    internal fun replaceRequest(
        passwordRequest: PasswordRequest,
        checkInData: PasswordRequestUpdatedStatus? = null,
        isLoading: Boolean = false,
        isDeleted: Boolean = false
    ) {
        // Serializes callers on this view model, so two updates cannot each copy the same old list
        // and overwrite one another.
        synchronized(this) {
            val newRequests = requestsLiveData.value?.toMutableList()?.also { requests ->
                val index = requests.indexOfFirst {
                    // A row matches only when all four ids match. Only the first match is touched,
                    // and if none matches the same contents are emitted again.
                    it.passwordId == passwordRequest.passwordId && it.accountId == passwordRequest.accountId && it.requesterId == passwordRequest.requesterId && it.resourceId == passwordRequest.resourceId
                }
                if (index == -1) return@also
                requests.removeAt(index)
                if (!isDeleted) {
                    if (checkInData != null) {
                        // The copy is made from the passed request, not the stored row, and goes
                        // back at the same index so the list order holds.
                        requests.add(index, passwordRequest.copy(isLoading, statusInfo = checkInData.statusInfo))
                    } else {
                        requests.add(index, passwordRequest.copy(isLoading))
                    }
                }
            } ?: emptyList()
            requestsLiveData.value = newRequests
        }
    }
}
