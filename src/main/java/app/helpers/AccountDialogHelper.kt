package app.helpers

import android.view.LayoutInflater
import androidx.core.view.isVisible
import app.databinding.AccountDetailBinding
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.PasswordStatus
import app.accounts.ui.getStatusText
import ua.DetailItemBinding

/** Draws an enterprise account's details in its sheet (C7): description, times, status and custom fields. */
class AccountDialogHelper {
    private var binding: AccountDetailBinding? = null

    /** The sheet's body the details go into. */
    fun attach(binding: AccountDetailBinding) {
        this.binding = binding
    }

    fun showAccountDetails(details: AccountDetails) {
        val binding = binding ?: return
        val container = binding.detailsContainer
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        fun row(label: String, value: String?) = DetailItemBinding.inflate(inflater).apply {
            this.label.text = label
            this.value.text = value?.ifBlank { null } ?: "-"
            container.addView(root)
        }
        row("Description", details.description)
        row("Last accessed", details.lastAccessedTime)
        row("Last modified", details.lastModifiedTime)
        row("Status", details.passwordStatus.raw)
        details.customFields.orEmpty().forEach { row(it.customFieldLabel, it.customFieldValue) }
        binding.actionButton.isVisible = true
        // The password's status and its action (C9, C10): request access, check out or check in; a
        // request waiting for approval or a password in use is shown without one.
        val status = details.passwordStatus.status
        val statusText = status.getStatusText()
        binding.statusButton.isVisible = statusText != 0
        binding.statusButton.isEnabled = status != PasswordStatus.IN_USE && status != PasswordStatus.WAITING
        if (statusText != 0) binding.statusButton.setText(statusText)
    }

    /** The connection info stops answering taps while the password's status changes. */
    fun disableConnectionInfoLayout() {
        binding?.connectionInfo?.connectionInfoLayout?.setOnClickListener(null)
    }
}
