/*
 * Shows one account's details for a resource as a bottom sheet, and lets the user reveal the
 * password, open a stored file or start a remote session. onCreate reads the account metadata and
 * the resource flags from the fragment arguments, so it must run before onCreateView, which reads
 * accountMeta. The details view model, reached through getViewModel, drives the view.
 * onViewCreated observes its LiveData and passes the results to AccountDialogHelper, the empty
 * state, snackbars and the error delegate. The buttons call back into that view model, and
 * activities started through activityLauncher reload the details when they return.
 */
package app.listeners

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.PasswordStatus
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.data.model.AccountPasswordStatus
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.util2.ProductVersionCompat
import app.util2.getLocalizedResources
import app.accounts.ui.AccountsListViewModel
import app.accounts.ui.AccountDetailsCallback
import app.accounts.ui.loadAccountLogo
import app.data.SessionStore
import app.data.TokenStore
import app.dialogs.createDialog
import app.dialogs.showDialog
import app.extensions.addTextWatcher
import app.retry.RetryUiEventListener
import app.reload.ReloadUiEventListener
import app.helpers.AccountDialogHelper
import certificate.ui.ViewModelInitializer
import d6.r0_2
import app.serialization.dispatch.d2_2
import app.databinding.AccountDetailBinding
import app.databinding.PasswordRetrieveBinding
import app.sheets.SheetBinding
import app.customfield.CustomFieldHolder
import android.text.SpannableStringBuilder
import android.content.Intent
import app.result.SuccessResult
import com.calvodex.pam360.data.model.CustomFieldDetail
import com.calvodex.pam360.data.model.RemoteSessionOtpDetails
import com.calvodex.pam360.feature.filepreview.FilePreviewActivity
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity

@AndroidEntryPoint
class AccountDetailsBottomSheet : Hilt_AccountDetailsBottomSheet() {

    /**
     * Parsed from a JSON argument in onCreate, and lateinit, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountMeta: AccountMeta
    lateinit var resourceName: String
    lateinit var resourceId: String
    var isResourceFileType = false
    var isTotpSupported = false
    var isDnsConfigured = false
    /**
     * True only when autoLogList contains one of the two auto-logon names checked in onCreate; a
     * null list gives false.
     */
    var isRdpAutoLog = false
    lateinit var binding: AccountDetailBinding
    /**
     * Built on first read; getViewModel casts its value to AccountDetailsViewModel.
     */
    private val lazyViewModel = lazy(ViewModelInitializer(this, this, 2))
    /**
     * Scoped to the hosting activity through ViewModelProvider(requireActivity()), so other
     * fragments of that activity get the same instance.
     */
    lateinit var viewModel: AccountsListViewModel
    var job: d2_2? = null

    @Inject
    lateinit var loginPreferences: LoginPreferences

    /**
     * Every result coming back from a launched activity, the remote session or the file preview,
     * reloads the account details.
     */
    private val activityLauncher = registerForActivityResult(r0_2(5)) {
        getViewModel().refreshAccountDetails()
    }
    @Inject
    lateinit var sessionStore: SessionStore
    @Inject
    lateinit var tokenStore: TokenStore
    @Inject
    lateinit var gsonUtil: GsonUtil

    /** The view models' factories (Hilt's), which the sheet's factory makes them with. */
    lateinit var accountsViewModelFactory: AccountsListViewModelAssistedFactory
    lateinit var accountDetailsViewModelFactory: AccountDetailsViewModelAssistedFactory
    @Inject
    lateinit var navigator: ProductVersionCompat
    /**
     * Null when neither the parent fragment nor the activity implements AccountDetailsCallback.
     */
    var callback: AccountDetailsCallback? = null
    var isPending = false
    var state = State.NONE
    /**
     * Tracked by replaceDialog, which dismisses the old dialog before tracking a new one.
     */
    var currentDialog: AlertDialog? = null

    /**
     * Replaced with a freshly inflated binding each time customFieldState emits.
     */
    private var sheetBinding: SheetBinding? = null
    private var secondaryBinding: SheetBinding? = null
    private val retryListener = RetryUiEventListener(this)
    private val reloadListener = ReloadUiEventListener(this)
    private val layoutHelper = AccountDialogHelper()

    /** Shows a revealable row's value as [text]; the flag tells its toggle whether the value shows. */
    val updateCustomFieldValue: (CustomFieldHolder, Boolean, SpannableStringBuilder) -> Unit = { holder, shown, text ->
        holder.valueView.text = text
        holder.passwordToggle.showPassword = shown
    }

    /** The same, under the name that the password's auto-hide reads. */
    val onPasswordToggle get() = updateCustomFieldValue

    enum class State {
        NONE, AVAILABLE, AWAITING_APPROVAL, DID_NOT_REQUEST_APPROVAL, ALLOW_ON_CHECKOUT, CHECKED_OUT, WAITING_FOR_RELEASE, WAITING_FOR_RETIRE, ACCESS_RESTRICTED,
        FETCH,
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent fragment takes precedence; the hosting activity is the fallback
        callback = parentFragment as? AccountDetailsCallback ?: activity as? AccountDetailsCallback
        requireArguments().run {
            // Each of the three string arguments is unwrapped with !!, so a missing key throws
            // NullPointerException instead of leaving a field unset.
            accountMeta = gsonUtil.gson()
                .fromJson(getString("argument_account_meta")!!, AccountMeta::class.java)
            resourceName = getString("argument_resource_name")!!
            resourceId = getString("argument_resource_id")!!
            isResourceFileType = getBoolean("argument_is_resource_file_type")
            isDnsConfigured = getBoolean("argument_is_dns_configured")
            // For example, a list holding "RDP Console Session" gives true, a list holding only
            // other names gives false, and a null list gives false.
            isRdpAutoLog = accountMeta.autoLogList?.let {
                it.contains("Windows Remote Desktop") || it.contains("RDP Console Session")
            } ?: false
            isTotpSupported = getBoolean("argument_is_totp_supported_by_resource")
        }
        // May be null when the activity's intent has no extras; it is handed to the factory as it
        // is.
        val extras = requireActivity().intent.extras
        viewModel = ViewModelProvider(
            requireActivity(),
            AccountsListViewModelFactory(extras, requireActivity(), this),
        )[AccountsListViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The root is not attached to the container here; the fragment framework adds the returned
        // view itself.
        binding = AccountDetailBinding.inflate(inflater, container, false)
        // The name comes from the arguments, so the header is filled before any details load.
        binding.accountName = accountMeta.accountName
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job?.l(null)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, but only when the current details came from offline storage.
        getViewModel().run {
            if (isOfflineLoaded) {
                refreshAccountDetails()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The helper must hold the binding and the sheet before the observers below call
        // showAccountDetails and showTotp.
        layoutHelper.attach(binding)
        layoutHelper.sheet = this
        binding.avatar.loadAccountLogo(accountMeta.accountId, accountMeta.accountName)
        binding.emptyState.message.text = getString(R.string.no_data_available)
        binding.retryButton.setOnClickListener {
            // Hides the empty state and the retry button first, so they do not stay on screen
            // while the fetch runs.
            showEmptyState(0, null, false)
            getViewModel().fetchAccountDetails()
        }

        getViewModel().run {
            // ACTIVE hides the empty state and EMPTY_STATE shows its image and message, while any
            // other state leaves the view as it is.
            accountDetailsState.map { UiState.of(it) }.observe(viewLifecycleOwner, Observer {
                when (it) {
                    is UiState.ACTIVE -> showEmptyState(0, null, false)

                    is UiState.EMPTY_STATE -> {
                        showEmptyState(
                            it.emptyStateImage,
                            getString(it.emptyStateMessage),
                            true,
                        )
                    }

                    else -> Unit
                }
            })
            accountDetailsLiveData.observe(viewLifecycleOwner) {
                binding.run {
                    // Clears the listener that earlier details may have set before the helper
                    // draws the new ones.
                    connectionInfo.connectionInfoLayout.setOnClickListener(null)
                    layoutHelper.showAccountDetails(it)
                }
            }
            networkStateLiveData.observe(viewLifecycleOwner) {
                when (it.status) {
                    Status.SUCCESS -> Unit
                    Status.ERROR -> {
                        // Re-enables the action button after a failed request so that the user can
                        // try again.
                        binding.actionButton.isEnabled = true
                        uiEventDelegate?.error = it.message
                    }

                    Status.LOADING -> Unit
                }
            }
            loadingState.observe(
                viewLifecycleOwner,
                Observer { uiEventDelegate?.setState(it) },
            )
            snackbarState.observe(
                viewLifecycleOwner,
            ) { show(binding.root, it, Snackbar.LENGTH_SHORT) }
            passwordUpdateState.observe(
                viewLifecycleOwner,
                Observer {
                    show(binding.root, it, Snackbar.LENGTH_SHORT)
                },
            )

            customFieldState.observe(viewLifecycleOwner, Observer { sheetBinding = inflateBinding() })
            totpResult.observe(viewLifecycleOwner) { layoutHelper.showTotp(it) }
            // A null value is ignored, and the value is set back to null once it has been read, so
            // a stored result is not handled a second time when the observer attaches again.
            remoteSessionState.observe(viewLifecycleOwner) { result ->
                if (result == null) return@observe
                remoteSessionState.value = null
                // A result without an OTP, whether an error or a success of another type, is shown
                // as a snackbar and launches nothing.
                val otp = ((result as? SuccessResult<*>)?.data as? RemoteSessionOtpDetails)?.otp ?: return@observe show(binding.root, result, Snackbar.LENGTH_SHORT)
                activityLauncher.launch(Intent(requireContext(), RemoteSessionActivity::class.java).putExtra("ott_key", otp)
                    .putExtra("resource_id", resourceId).putExtra("account_id", accountMeta.accountId)
                    .putExtra("resource_name", resourceName).putExtra("account_name", accountMeta.accountName))
            }
            passwordStatusState.observe(
                viewLifecycleOwner,
                Observer {
                    // Every emission disables the layout, whatever status it carries.
                    layoutHelper.disableConnectionInfoLayout()
                },
            )
            // The status's action: request access, check out or check in; the details reload after it.
            binding.statusButton.setOnClickListener {
                // Reads the status of the details currently loaded; null details and any other
                // status leave the click without effect.
                when (getViewModel().accountDetailsLiveData.value?.passwordStatus?.status) {
                    PasswordStatus.REQUEST -> getViewModel().updatePassword(resourceId, accountMeta.accountId)
                    PasswordStatus.CHECK_OUT -> getViewModel().checkout()
                    PasswordStatus.CHECK_IN, PasswordStatus.CHECK_IN_WITH_ACCESS_NOT_ALLOWED -> getViewModel().checkin()
                    else -> Unit
                }
            }
            // A file store's account holds a file, which its action opens.
            if (isResourceFileType) binding.actionButton.setOnClickListener { openFile(null) }
            else binding.actionButton.setOnClickListener {
                // The same test that requestPassword makes, so the dialog opens only when a reason
                // or a ticket ID is required.
                if (accountMeta.isReasonRequired || accountMeta.isTicketIdRequired) {
                    requestPassword()
                } else {
                    getViewModel().fetchPassword(null, null, resourceName, accountMeta.accountName)
                }
            }
        }
    }

    /**
     * Opens a file in the file preview: one kept in a custom field, or without [field] the file
     * that a file store's account holds; the details reload when it closes.
     */
    fun openFile(field: CustomFieldDetail?) {
        // Without a field, the file name is the account name and the column-name extra is null,
        // which selects the account's own file.
        activityLauncher.launch(Intent(requireContext(), FilePreviewActivity::class.java).putExtra("extra_file_name", field?.customFieldValue ?: accountMeta.accountName)
            .putExtra("extra_password_id", getViewModel().passwordId).putExtra("extra_account_id", accountMeta.accountId)
            .putExtra("extra_resource_id", resourceId).putExtra("extra_custom_field_column_name", field?.customFieldColumnName))
    }

    fun inflateBinding(): SheetBinding {
        // Each call makes a new binding that is not attached to any parent.
        return SheetBinding.inflate(layoutInflater)
    }

    fun showEmptyState(icon: Int, message: String?, show: Boolean) {
        // The icon and the message change only when the state is shown, and a null message keeps
        // the earlier text, which starts as no_data_available.
        binding.emptyState.root.isVisible = show
        binding.retryButton.isVisible = show
        if (show) {
            binding.emptyState.icon.setImageResource(icon)
            message?.let { binding.emptyState.message.text = it }
        }
    }

    /**
     * Fetches the password directly, or first asks for a reason or a ticket ID through the reason
     * dialog.
     */
    fun requestPassword() {
        val needsReason = accountMeta.isReasonRequired
        val needsTicket = accountMeta.isTicketIdRequired
        // Only decides whether a blank ticket is rejected. For example, with reason off, ticket on
        // and mandatory off, the dialog shows an optional ticket field, and a blank entry is
        // passed on as an empty string.
        val mandatoryTicket = accountMeta.isTicketIdRequiredMandatory

        if (!needsReason && !needsTicket) {
            getViewModel().fetchPassword(null, null, resourceName, accountMeta.accountName)
            return
        }

        showReasonDialog(
            getString(R.string.accounts_detail_bottom_sheet_fragment_password_request_dialog_title),
            needsReason,
            needsTicket,
            mandatoryTicket,
        ) { reason, ticketId -> getViewModel().fetchPassword(reason, ticketId, resourceName, accountMeta.accountName) }
    }

    fun replaceDialog(dialog: AlertDialog?) {
        // Dismisses the tracked dialog only if it is still showing, then tracks the new one;
        // passing null just stops tracking.
        currentDialog?.run {
            if (isShowing) dismiss()
        }
        currentDialog = dialog
    }

    fun showReasonDialog(
        title: String,
        isReasonEnabled: Boolean,
        isTicketIdEnabled: Boolean,
        isTicketIdRequired: Boolean,
        onOkClickListener: (String?, String?) -> Unit,
    ) {
        // Declared before the binding so that the click handlers capture the variable; it is
        // assigned once createDialog(...).show() returns, before any button can be pressed.
        var dialog: Dialog? = null
        val bindings = PasswordRetrieveBinding.inflate(layoutInflater, null, false).apply {
            reasonRequired = isReasonEnabled
            ticketIdRequired = isTicketIdEnabled
            ticketIdMandatory = isTicketIdRequired
            reasonField.addTextWatcher {
                reasonLabel.isErrorEnabled = false
                reasonField.error = null
            }
            ticketIdField.addTextWatcher {
                ticketIdLabel.isErrorEnabled = false
                ticketIdField.error = null
            }
            confirmButton.setOnClickListener {
                var enabled = true
                val reason = reasonField.text.toString()
                // Both checks run before anything is decided, so both fields can show an error at
                // once, and the dialog stays open until every required field is filled.
                if (isReasonEnabled && reason.isBlank()) {
                    reasonLabel.error =
                        reasonLabel.context.getString(R.string.error_field_required)
                    enabled = false
                }
                val ticketId = ticketIdField.text.toString()
                if (isTicketIdRequired && ticketId.isBlank()) {
                    ticketIdLabel.error =
                        ticketIdLabel.context.getString(R.string.error_field_required)
                    enabled = false
                }
                if (enabled) {
                    // The dialog closes before the callback runs, and the callback gets both texts
                    // as strings, which may be empty but are never null.
                    dialog!!.dismiss()
                    onOkClickListener.invoke(reason, ticketId)
                }
            }
            cancelButton.setOnClickListener { dialog!!.dismiss() }
        }
        dialog = createDialog(
            requireContext(),
            message = title,
            customView = bindings.root,
        ).show()
    }

    /**
     * Returns false and shows a dialog when the password cannot be shown. The offline check comes
     * first, so when offline mode meets a mandatory ticket ID only that dialog shows, even if the
     * status also restricts access.
     */
    fun isPasswordAccessible(details: AccountDetails): Boolean {
        if ((getViewModel().offlineModeDelegate.settingsPreferences as SettingsPreferences).offlineMode &&
            accountMeta.isTicketIdRequiredMandatory
        ) {
            showDialog(
                requireContext(),
                getString(R.string.accounts_detail_bottom_sheet_fragment_offline_password_with_ticket_id_failed_prompt),
            )
            return false
        }
        when (details.passwordStatus.status) {
            // Both statuses that forbid access end in the same access-restricted dialog.
            PasswordStatus.ACCESS_NOT_ALLOWED, PasswordStatus.CHECK_IN_WITH_ACCESS_NOT_ALLOWED -> {
                showDialog(
                    requireContext(),
                    message = getString(R.string.accounts_detail_bottom_sheet_fragment_access_restricted_dialog_message),
                    title = getString(R.string.accounts_detail_bottom_sheet_fragment_access_restricted_dialog_title),
                )
                return false
            }

            else -> Unit
        }
        return true
    }

    fun getViewModel() =
        lazyViewModel.value as AccountDetailsViewModel

    fun getStatusText(status: AccountPasswordStatus): String {
        // Removes every match of a localized pattern from the raw status text. The pattern comes
        // from the string resource in the user's chosen language, and it is compiled as a regex,
        // so any special characters in it act as regex syntax.
        return status.raw.replace(
            getLocalizedResources(
                requireContext(),
                preferences = loginPreferences.userLanguage,
            )
                .getString(R.string.password_status_check_in_stripper).toRegex(),
            "",
        )
    }

    /**
     * Returns the offline-mode flag and shows the given message in a dialog only when it is true.
     */
    fun checkOfflineMode(message: String) = getViewModel().offlineModeDelegate.run {
        (preferences as SettingsPreferences).offlineMode.also {
            if (it) showDialog(requireContext(), message)
        }
    }
}
