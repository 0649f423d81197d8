package passwordrequest.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.calvodex.pam360.data.model.PasswordRequest
import com.calvodex.pam360.data.model.PasswordRequestStatus

/** The Open tab: the requests that still wait for a decision, each requester's together. */
fun LiveData<List<PasswordRequest>>.processFilterWithGroup(): MediatorLiveData<List<PasswordRequest>> =
    MediatorLiveData<List<PasswordRequest>>().also { open ->
        open.addSource(this) { requests ->
            open.value = requests.orEmpty().filter { it.statusInfo.status.awaitsDecision() }.groupBy { it.requesterId }.values.flatten()
        }
    }

/** The Check-in tab: the approved and checked-out passwords that an administrator can check in. */
fun List<PasswordRequest>.processUserActions(): List<PasswordRequest> =
    filter { it.statusInfo.status == PasswordRequestStatus.APPROVED || it.statusInfo.status == PasswordRequestStatus.CHECKED_OUT }

internal fun PasswordRequestStatus.awaitsDecision() = when (this) {
    PasswordRequestStatus.PENDING, PasswordRequestStatus.PENDING_RESOURCE_IN_USE, PasswordRequestStatus.PENDING_DUAL_APPROVAL_YOU_APPROVED,
    PasswordRequestStatus.PENDING_DUAL_APPROVAL_SOMEONE_APPROVED, PasswordRequestStatus.PENDING_DUAL_APPROVAL_FIRST_APPROVER -> true
    else -> false
}
