package app.helpers

import android.view.LayoutInflater
import androidx.core.view.isVisible
import app.databinding.AccountDetailBinding
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.PasswordStatus
import app.accounts.ui.getStatusText
import ua.DetailItemBinding
import android.text.SpannableStringBuilder
import app.accounts.ui.DispatchRunnable
import app.result.SuccessResult
import com.calvodex.pam360.data.model.TotpDetails
import app.customfield.CustomFieldHolder
import app.listeners.AccountDetailsBottomSheet
import app.listeners.FieldRevealListener
import app.listeners.TotpToggleListener
import app.ui.dispatch.ClickDispatcher
import com.calvodex.pam360.data.model.CustomFieldType
import com.calvodex.pam360.R
import android.widget.EditText
import app.dialog.AlertDialogHelper
import app.listeners.PasswordActionListener
import com.calvodex.pam360.data.model.CustomFieldDetail

/** Draws an enterprise account's details in its sheet: description, times, status and custom fields. */
class AccountDialogHelper {
    private var binding: AccountDetailBinding? = null

    /** The sheet whose rows these are: custom fields are revealed and copied through it, and its TOTP. */
    var sheet: AccountDetailsBottomSheet? = null

    /** The one-time code's row, when the resource has codes and the account has one configured. */
    var totpHolder: CustomFieldHolder? = null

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
        val sheet = sheet
        fun revealable(label: String) = CustomFieldHolder.inflate(inflater, container).also {
            it.labelView.text = label
            sheet!!.updateCustomFieldValue(it, false, SpannableStringBuilder("********"))
            container.addView(it.root)
        }
        details.customFields.orEmpty().forEach { field ->
            if (sheet == null) {
                row(field.customFieldLabel, field.customFieldValue)
                return@forEach
            }
            // A password field is masked until revealed, and masked again after the display timeout.
            revealable(field.customFieldLabel).apply {
                passwordToggle.setOnClickListener(FieldRevealListener(FieldRevealListener.TYPE_REVEAL, this, DispatchRunnable(4, sheet, this), sheet, field))
                copyButton.setOnClickListener(ClickDispatcher(ClickDispatcher.KIND_SSH_COPY, sheet, field))
                // A file kept in the field opens in the file preview; the others can be edited.
                if (field.customFieldType == CustomFieldType.FILE) root.setOnClickListener { sheet.openFile(field) }
                else editButton.apply { isVisible = true; setOnClickListener { edit(sheet, field, details) } }
                if (field.customFieldType != CustomFieldType.PASSWORD) {
                    valueView.text = field.customFieldValue
                    passwordToggle.isVisible = false
                }
            }
        }
        totpHolder = if (sheet?.isTotpSupported == true && details.isTotpConfigured) revealable("TOTP").apply {
            passwordToggle.setOnClickListener(TotpToggleListener(this, sheet))
            copyButton.setOnClickListener(TotpToggleListener(sheet, this))
        } else null
        binding.actionButton.isVisible = true
        // A resource with a DNS name offers a remote session, which needs the server.
        binding.connectionInfo.connectionInfoLayout.isVisible = sheet?.isDnsConfigured == true
        if (sheet?.isDnsConfigured == true) binding.connectionInfo.connectionInfoLayout.setOnClickListener {
            if (!sheet.checkOfflineMode(sheet.getString(R.string.not_supported_in_offline_mode_message))) sheet.getViewModel().connect()
        }
        // The password's status and its action: request access, check out or check in; a
        // request waiting for approval or a password in use is shown without one.
        val status = details.passwordStatus.status
        val statusText = status.getStatusText()
        binding.statusButton.isVisible = statusText != 0
        binding.statusButton.isEnabled = status != PasswordStatus.IN_USE && status != PasswordStatus.WAITING
        if (statusText != 0) binding.statusButton.setText(statusText)
    }

    /** Asks for the field's new value; saving hands it to the screen under the sheet. */
    private fun edit(sheet: AccountDetailsBottomSheet, field: CustomFieldDetail, details: AccountDetails) {
        val input = EditText(sheet.requireContext()).apply { setText(field.customFieldValue) }
        AlertDialogHelper.showAlertDialog(sheet.requireContext(), null, field.customFieldLabel, view = input,
            positiveButtonText = sheet.getString(R.string.save_button_text), negativeButtonText = sheet.getString(R.string.common_button_text_cancel),
            onPositiveButtonClicked = { _, _ ->
                PasswordActionListener(sheet, field.copy(customFieldValue = input.text.toString()), details, PasswordActionListener.TYPE_CUSTOM_FIELD).onClick(null)
            })
    }

    /** Shows a fetched one-time code in its row, where copy finds it; a failure masks the row again. */
    fun showTotp(result: Any?) {
        val holder = totpHolder ?: return
        val code = ((result as? SuccessResult<*>)?.data as? TotpDetails)?.totp
        holder.inputField.setText(code.orEmpty())
        sheet?.updateCustomFieldValue(holder, code != null, SpannableStringBuilder(code ?: "********"))
    }

    /** The connection info stops answering taps while the password's status changes. */
    fun disableConnectionInfoLayout() {
        binding?.connectionInfo?.connectionInfoLayout?.setOnClickListener(null)
    }
}
