/*
 * Runs one admin action on a single password request and folds the outcome back into the shared
 * view model. variant 0 approves, 1 checks in and any other value rejects, and the request info is
 * serialized to JSON first. Because it sets networkState with setValue, it must be invoked on the
 * main thread.
 */
package passwordrequest.ui

import app.analytics.AnalyticsTracker
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.core.zennonix.RateMe
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.PasswordRequestInfo
import com.calvodex.pam360.data.model.PasswordRequestStatus
import com.calvodex.pam360.data.model.PasswordRequest
import com.calvodex.pam360.data.model.PasswordRequestUpdatedStatus
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

class RequestStatusUpdateLambda(
    private val viewModel: PasswordRequestViewModel,
    private val request: PasswordRequest,
    private val variant: Int // 0 = APPROVE, 1 = CHECK_IN
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.networkState.value = NetworkState.LOADING
        val requestInfo = viewModel.gsonUtil.toJson(
            PasswordRequestInfo(request.passwordId, request.requesterId)
        )
        val result = when (variant) {
            0 -> viewModel.passwordRequestService.adminRequestApprove(requestInfo)
            1 -> viewModel.passwordRequestService.adminRequestCheckin(requestInfo)
            else -> viewModel.passwordRequestService.adminRequestReject(requestInfo)
        }
        when (result) {
            is SuccessResult -> {
                // An analytics event is recorded for every successful action before the list
                // changes.
                AnalyticsTracker.addEvent(RateMe.ACCESS_REQUEST.name, RateMe::class.java.simpleName, HashMap())
                val requestUpdateStatus = result.data as PasswordRequestUpdatedStatus
                when (variant) {
                    0 -> {
                        // Approved requests stay in the list with their new status, others are removed
                        if (requestUpdateStatus.statusInfo.status == PasswordRequestStatus.APPROVED || requestUpdateStatus.statusInfo.status == PasswordRequestStatus.PENDING_DUAL_APPROVAL_YOU_APPROVED) {
                            // For both listed statuses the row stays, taking the returned
                            // statusInfo. isDeleted true is what drops it in the other branch.
                            viewModel.replaceRequest(request, requestUpdateStatus, false, false)
                        } else {
                            viewModel.replaceRequest(request, requestUpdateStatus, false, true)
                        }
                    }
                    else -> viewModel.replaceRequest(request, requestUpdateStatus, false, true)
                }
                viewModel.networkState.value = NetworkState.SUCCESS
            }

            is ApiError -> {
                // On an API error the original request is written back with no new status, so the
                // row stays in the list.
                viewModel.replaceRequest(request, null, false, false)
                viewModel.networkState.value =
                    NetworkState.FAILED.also {
                        // The error's message and code are copied onto FAILED for observers to
                        // show.
                        it.message = result.message
                        it.code = result.code
                    }
            }

            is NetworkFailure -> {
                viewModel.replaceRequest(request, null, false, false)
                viewModel.networkState.value =
                    NetworkState.NETWORK_ERROR.also {
                        // A null message becomes an empty string.
                        it.message = result.message ?: ""
                    }
            }

            else -> Unit
        }
    }
}
