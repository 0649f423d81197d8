/*
 * Keeps password requests in one LiveData list, from which two mapped LiveData are recomputed on
 * each change. Construction starts a fetch on the IO dispatcher; getLoadingPrompt reads fetchState
 * and processState to choose a busy prompt. updateRequestStatus edits a copy of the list under a
 * lock on the view model and posts it back. Offline-mode members are forwarded to the injected
 * delegate.
 */
package com.calvodex.pam360.ui.passwordRequest

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.PasswordRequest
import com.calvodex.pam360.data.model.PasswordRequestUpdatedStatus
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.util.NetworkState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.api.PasswordRequestApi as PasswordRequestService

import offline.OfflineModeController
import offline.OfflineModeDelegate

import passwordrequest.PasswordRequestMapper

/**
 * Kotlin class delegation sends every OfflineModeController call to offlineModeDelegate.
 */
class PasswordRequestViewModel(
    private val context: Context,
    private val passwordRequestService: PasswordRequestService,
    private val gsonUtil: GsonUtil,
    offlineModeDelegate: OfflineModeDelegate
) : ViewModel(), OfflineModeController by offlineModeDelegate {

    val fetchState = MutableLiveData<NetworkState>()
    val passwordRequests = MutableLiveData<List<PasswordRequest>>()
    /**
     * The mapper runs whenever passwordRequests changes, but only while the mapped LiveData has an
     * active observer.
     */
    val pendingRequests =
        Transformations.map(passwordRequests, PasswordRequestMapper(this, 0))
    val processedRequests =
        Transformations.map(passwordRequests, PasswordRequestMapper(this, 1))

    val processState = MutableLiveData<NetworkState>()

    /**
     * Fetching wins over processing: with both LOADING the fetching prompt returns with false;
     * with neither, the pair is (true, "").
     */
    fun getLoadingPrompt(): Pair<Boolean, String> =
        when {
            fetchState.value == NetworkState.LOADING -> Pair(
                false,
                context.getString(R.string.password_access_request_fetching_requests_prompt)
            )

            processState.value == NetworkState.LOADING -> Pair(
                false,
                context.getString(R.string.password_access_request_processing_request_prompt)
            )

            else -> Pair(true, "")
        }

    /**
     * Runs after the property initializers above, so the LiveData fields exist before the fetch
     * starts.
     */
    init {
        fetchRequests()
    }

    private fun fetchRequests() {
        viewModelScope.launch(Dispatchers.IO) { loadPasswordRequests() }
    }

    companion object {
        // Replaces the matching request in place, or only removes it when skipUpdate is set
        fun updateRequestStatus(
            viewModel: PasswordRequestViewModel,
            passwordRequest: PasswordRequest,
            passwordRequestUpdatedStatus: PasswordRequestUpdatedStatus? = null,
            markAsRead: Boolean = false,
            skipUpdate: Boolean = false
        ) {
            // Locking on the view model serializes concurrent callers so their copy, edit and post
            // steps do not interleave.
            synchronized(viewModel) {
                // A copy is edited so the current value is never mutated; a null value makes the
                // chain fall to emptyList, which is then posted.
                val requests = viewModel.passwordRequests.value?.toMutableList()?.apply {
                    // A request matches only when all four ids agree.
                    val prevIndex = indexOfFirst {
                        (it.passwordId == passwordRequest.passwordId) && (it.accountId == passwordRequest.accountId)
                                && (it.requesterId == passwordRequest.requesterId) && (it.resourceId == passwordRequest.resourceId)
                    }
                    // Without a match the unchanged copy is still posted.
                    if (prevIndex < 0) return@apply
                    // Reinserting at prevIndex keeps the position: a match at index 2 of 5 returns
                    // to index 2, while skipUpdate leaves 4 items.
                    removeAt(prevIndex)
                    if (!skipUpdate) {
                        // isRead always takes markAsRead, so a call that leaves it at its default
                        // false marks the request unread; statusInfo changes only when a status is
                        // given.
                        if (passwordRequestUpdatedStatus != null) add(
                            prevIndex,
                            passwordRequest.copy(
                                isRead = markAsRead,
                                statusInfo = passwordRequestUpdatedStatus.statusInfo
                            )
                        )
                        else add(prevIndex, passwordRequest.copy(isRead = markAsRead))
                    }
                } ?: emptyList()
                // postValue allows calls off the main thread and notifies observers, and so both
                // mapped lists, even when nothing changed.
                viewModel.passwordRequests.postValue(requests)
            }
        }
    }
}
