/*
 * Shows the password requests of one tab and sends each button tap to onAction with a code: 0
 * approve, 1 check-in, 2 reject. The tab's status decides which buttons a row offers. A row's
 * isLoading hides every button and shows progress instead. Rows are diffed by password id and
 * requester id, so a changed request is rebound in place.
 */
package passwordrequest.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.data.model.PasswordRequest
import com.calvodex.pam360.data.model.PasswordRequestStatus
import databinding.RecyclerItemPasswordRequestBinding

/** The rows of one requests tab: Open rows can be approved or rejected, Check-in rows checked in. */
class PasswordRequestAdapter(
    private val tabStatus: PasswordRequestStatus,
    private val onAction: (PasswordRequest, Int) -> Unit
) : ListAdapter<PasswordRequest, PasswordRequestAdapter.RequestViewHolder>(DIFF) {

    class RequestViewHolder(val binding: RecyclerItemPasswordRequestBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RequestViewHolder(RecyclerItemPasswordRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        val request = getItem(position)
        with(holder.binding) {
            // When the requester's full name is empty, the user name is shown, e.g. "" with "jdoe"
            // shows "jdoe".
            requesterName.text = request.requesterFullName.ifEmpty { request.requesterName }
            // A resource "Web" and account "admin" show as "Web / admin".
            accountName.text = "${request.resourceName} / ${request.accountName}"
            reason.text = request.reason
            status.text = request.statusInfo.raw
            // Every tab other than CHECK_IN counts as open.
            val open = tabStatus != PasswordRequestStatus.CHECK_IN
            // While the request is loading, none of its buttons is visible, so no second action
            // can be tapped.
            approveButton.isVisible = open && !request.isLoading
            rejectButton.isVisible = open && !request.isLoading
            checkInButton.isVisible = !open && !request.isLoading
            progress.isVisible = request.isLoading
            // Listeners are set again on every bind so they capture this row's current request
            // rather than a recycled holder's old one.
            approveButton.setOnClickListener { onAction(request, 0) }
            checkInButton.setOnClickListener { onAction(request, 1) }
            rejectButton.setOnClickListener { onAction(request, 2) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<PasswordRequest>() {
            // Two entries are the same item only when both the password and the requester match.
            override fun areItemsTheSame(oldItem: PasswordRequest, newItem: PasswordRequest) =
                oldItem.passwordId == newItem.passwordId && oldItem.requesterId == newItem.requesterId
            // This relies on PasswordRequest's equals. A false result rebinds the row, for example
            // to reflect a changed isLoading if equals compares it.
            override fun areContentsTheSame(oldItem: PasswordRequest, newItem: PasswordRequest) = oldItem == newItem
        }
    }
}
