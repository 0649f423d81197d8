/*
 * Shows one account's details in a bottom sheet and drives the password request flow for it. The
 * creation step reads the account metadata (stored as JSON), the resource name and id, and two
 * flags from the arguments, then obtains an AccountsViewModel through the host activity. The view
 * step builds the layout titled with the account name, so the arguments must be read before it
 * runs. Once the view exists, the avatar, retry and action buttons are wired, and eight view-model
 * streams are observed by observer objects that call back into this sheet. requestPassword either
 * fetches at once or opens a dialog asking for a reason and ticket ID, and replaceDialog keeps one
 * tracked message dialog at a time.
 */
package com.calvodex.pam360.ui.accounts.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.q_2
import androidx.lifecycle.a1_2

import com.google.android.material.datepicker.o_2
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.data.model.AccountPasswordStatus
import com.calvodex.pam360.data.model.PasswordStatus
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.ui.accounts.AccountsActivity

import accountdetail.AccountDetailClickListener
import accountdetail.AccountDetailObserver
import accountdetail.AccountDetailResultCallback
import accountdetail.AccountDetailStateObserver
import accountdetail.AccountDetailViewModel
import accountdetail.AccountsViewModelFactory
import accountdetail.PasswordRequestCallback
import accountdetail.PasswordRequestFieldWatcher
import accountdetail.PasswordRequestSubmitListener

import callbacks.SheetStateCallback

import contracts.AccountActionContract

import dagger.hilt.android.AndroidEntryPoint

import databinding.BottomSheetDialogAccountDetailBinding
import databinding.DetailItemBinding
import databinding.LayoutPasswordRetrieveBinding

import dialogs.MessageDialog

import initializers.AccountDetailViewModelInitializer
import initializers.SheetDefaults

import javax.inject.Inject

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.v1_2

import listeners.SheetEventListener

import prompts.PromptUtil

import providers.ViewModelLocator

import repositories.AccountRepositoryProvider
import repositories.ResourceRepositoryProvider

import util.AvatarBindingsKt
import util.PamUtil
import app.util2.ProductVersionCompat

import viewmodels.AccountsViewModel

@AndroidEntryPoint
class AccountDetailBottomSheet : Hilt_AccountDetailBottomSheet() {

    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var accountService: AccountRepositoryProvider

    @Inject
    lateinit var resourceService: ResourceRepositoryProvider

    @Inject
    lateinit var gsonUtil: GsonUtil

    @Inject
    lateinit var utilHelper: ProductVersionCompat

    /**
     * The initializer runs on the first read of viewModel, not at construction, and every later
     * read casts the same cached value.
     */
    val viewModelLazy: Lazy<*> = lazy(AccountDetailViewModelInitializer(6, this, this))

    val viewModel: AccountDetailViewModel
        get() = viewModelLazy.value as AccountDetailViewModel

    lateinit var binding: BottomSheetDialogAccountDetailBinding
    lateinit var accountMeta: AccountMeta
    /**
     * Assigned in the creation step from the host activity's locator, so it is usable only after
     * that step has run.
     */
    lateinit var mTotpViewModel: AccountsViewModel

    lateinit var resourceName: String
    lateinit var resourceId: String

    companion object {

        const val DEFAULT_ZERO = 0

        @JvmStatic
        fun showToast(fragment: AccountDetailBottomSheet, message: String) {
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Dismisses the previously tracked dialog only if it is still showing, then stores the new
         * one; the new dialog is not shown here.
         */
        @JvmStatic
        fun replaceDialog(fragment: AccountDetailBottomSheet, newDialog: MessageDialog) {
            fragment.currentDialog?.takeIf { it.isShowing }?.dismiss()
            fragment.currentDialog = newDialog
        }
    }


    var currentDialog: MessageDialog? = null
    var coroutineJob: v1_2? = null
    var detailItemBinding: DetailItemBinding? = null
    var secondaryBinding: DetailItemBinding? = null

    /**
     * These three flags come from the arguments in the creation step; hasRdpAutoLog is derived
     * from the account's auto-log list, not passed in.
     */
    var isResourceFile: Boolean = false
    var hasRdpAutoLog: Boolean = false
    var isDnsConfigured: Boolean = false

    fun inflateLayout(): DetailItemBinding = DetailItemBinding.inflate(layoutInflater)

    /**
     * Returns the view model's offline state and shows the given message only when offline, so a
     * caller can write `if (isOfflineAndWarn(msg)) return` and the user is already told why.
     */
    fun isOfflineAndWarn(directMessage: String): Boolean {

        val isOffline = viewModel.isOffline()
        if(isOffline) {
            PromptUtil.showPrompt(16316, requireContext(), null, null, null, null, null, directMessage, null, null, null, false, false)
        }

        return isOffline
    }

    /**
     * Loads resources for the user's chosen language rather than the device's, reads a pattern
     * string from them, and removes every regex match from raw. Characters in that string act as
     * regex syntax, not literal text.
     */
    fun AccountPasswordStatus.getStrippedStatusText(): String {
        val currentLanguage = PamUtil.getLocalizedResources(requireContext(), loginPreferences.userLanguage)
        val regexPattern = currentLanguage.getString(R.string.password_status_check_in_stripper)
        return raw.replace(regexPattern.toRegex(),"")
    }

    /**
     * Built once when the sheet is constructed, pairing AccountDetailResultCallback with
     * AccountActionContract.
     */
    val activityResultLauncher = b0(AccountDetailResultCallback(0, this), AccountActionContract())

    var sheetState: Int = 4

    var isStateChecked: Boolean = false

    val sheetEventListener = SheetEventListener(this, 17)

    val sheetStateCallback = SheetStateCallback(this, 3)

    val sheetDefaults = SheetDefaults.INSTANCE

    /**
     * With neither reason nor ticket ID required, the password is fetched at once with all four
     * arguments null. If either is required, for example a reason only, the dialog opens and
     * PasswordRequestCallback takes over when it is submitted.
     */
    fun requestPassword() {
        
        if(!accountMeta.isReasonRequired && !accountMeta.isTicketIdRequired) {
            viewModel.fetchPassword(null, null, null, null)
        } else {

            showPasswordRetrieveDialog(
                title = getString(R.string.accounts_detail_bottom_sheet_fragment_password_request_dialog_title),
                isReasonRequired = accountMeta.isReasonRequired,
                isTicketIdRequired = accountMeta.isTicketIdRequired,
                isTicketIdRequiredMandatory = accountMeta.isTicketIdRequiredMandatory,
                onSubmit = PasswordRequestCallback(this, 2)
            )
        }
    }

    /**
     * The retry button always follows the empty view's visibility. The image and message change
     * only when the empty state is shown. A null message keeps the text already there, which is
     * "no data available" after the view is set up.
     */
    fun updateEmptyState(imageResource: Int, message: String?, shouldShowEmptyState: Boolean) {
        binding.emptyView.root.visibility = if(shouldShowEmptyState) View.VISIBLE else View.GONE
        binding.retryButton.visibility = if(!shouldShowEmptyState) View.GONE else View.VISIBLE

        if(shouldShowEmptyState) {
            binding.emptyView.emptyImage.setImageResource(imageResource)

            message?.let {binding.emptyView.emptyMessage.text = it}
        }
    }

    /**
     * The offline check runs first, so offline access with a mandatory ticket ID is refused
     * whatever the password status is. After that, the two not-allowed statuses show the same
     * restricted-access prompt and return false. Every other status returns true without a prompt.
     */
    fun checkAccessAllowed(details: AccountDetails) : Boolean {
        if(viewModel.isOffline() && accountMeta.isTicketIdRequiredMandatory) {
            PromptUtil.showPrompt(
                16316, requireContext(), null, null, null, null, null,
                getString(R.string.accounts_detail_bottom_sheet_fragment_offline_password_with_ticket_id_failed_prompt),
                null, null, null, false, false
            )
            return false
        }

        when(details.passwordStatus.status) {

            PasswordStatus.ACCESS_NOT_ALLOWED -> {
                PromptUtil.showPrompt(
                    16312, requireContext(), null, null, null, null, null,
                    getString(R.string.accounts_detail_bottom_sheet_fragment_access_restricted_dialog_message),
                    getString(R.string.accounts_detail_bottom_sheet_fragment_access_restricted_dialog_title),
                    null, null, false, false
                )
                return false
            }

            PasswordStatus.CHECK_IN_WITH_ACCESS_NOT_ALLOWED -> {
                PromptUtil.showPrompt(
                    16312, requireContext(), null, null, null, null, null,
                    getString(R.string.accounts_detail_bottom_sheet_fragment_access_restricted_dialog_message),
                    getString(R.string.accounts_detail_bottom_sheet_fragment_access_restricted_dialog_title),
                    null, null, false, false
                )
                return false
            }

            else -> return true
        }
    }


    /**
     * Inflates the retrieve layout, passes the three flags to it, and attaches watchers to the
     * reason and ticket fields plus submit and close listeners. The listeners hold the dialog
     * reference, which is still empty while they are attached.
     */
    fun showPasswordRetrieveDialog(title:String, isReasonRequired:Boolean, isTicketIdRequired:Boolean, isTicketIdRequiredMandatory:Boolean, onSubmit: PasswordRequestCallback) {

        // Shared with the submit and close listeners so they can dismiss the dialog once it is shown
        val dialog = Ref.ObjectRef<MessageDialog>()

        val retrieveBinding = (q_2.f(layoutInflater, R.layout.layout_password_retrieve, null, false, null) as LayoutPasswordRetrieveBinding).apply {
            reasonRequired = isReasonRequired
            ticketIdRequired = isTicketIdRequired
            ticketIdMandatory = isTicketIdRequiredMandatory

            AvatarBindingsKt.onTextChanged(reasonField, PasswordRequestFieldWatcher(this, 0))

            AvatarBindingsKt.onTextChanged(ticketIdField, PasswordRequestFieldWatcher(this, 1))

            submit.setOnClickListener(
                PasswordRequestSubmitListener(isTicketIdRequiredMandatory, this, this@AccountDetailBottomSheet, isReasonRequired, dialog, onSubmit)
            )

            close.setOnClickListener(o_2(dialog, 5))
        }

        // The reference is filled with the shown dialog only here, after every listener is in
        // place; the listeners read it when clicked, which can only happen once the dialog is
        // visible.
        dialog.element = PromptUtil.createPrompt(14234, requireContext(), null, null, retrieveBinding.root, title, null, null).show()
    }


    override fun N(savedInstanceState: Bundle?) {
        super.N(savedInstanceState)

        val arguments = d0()
        // Each of the three string arguments uses !!, so a missing key throws NullPointerException
        // while the sheet is being created.
        accountMeta = gsonUtil.getGson().fromJson(AccountMeta::class.java, arguments.getString("argument_account_meta")!!)
        resourceName = arguments.getString("argument_resource_name")!!
        resourceId = arguments.getString("argument_resource_id")!!
        isResourceFile = arguments.getBoolean("argument_is_resource_file_type")
        isDnsConfigured = arguments.getBoolean("argument_is_dns_configured")
        // A null auto-log list gives false; otherwise the list must contain either of the two
        // remote desktop entries.
        hasRdpAutoLog = accountMeta.autoLogList?.let { it.contains("Windows Remote Desktop") || it.contains("RDP Console Session") } ?: false

        // The activity's intent extras reach the factory only when the host is AccountsActivity;
        // under any other host the factory gets null.
        val bundle = if(requireActivity() is AccountsActivity)
            requireActivity().intent.extras
        else null
        // The host activity, not this sheet, is given to the locator, together with a factory
        // built from the extras.
        mTotpViewModel = ViewModelLocator(
            requireActivity(),
            AccountsViewModelFactory(bundle, requireActivity(), this)
        ).get(AccountsViewModel::class.java)
    }


    /**
     * Inflates without attaching to the container and sets the title from accountMeta, which the
     * creation step must already have read.
     */
    override fun O(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = (q_2.f(inflater, R.layout.bottom_sheet_dialog_account_detail, container, false, null) as BottomSheetDialogAccountDetailBinding).apply {
            title = accountMeta.accountName
        }

        return binding.root
    }

    override fun T() {
        m2_3 = true

        coroutineJob?.e(null)
    }

    override fun U() {
        m2_3 = true

        // Reloads only when the view model has flagged stale data, so returning to the sheet does
        // not always trigger a fetch.
        if(viewModel.needsRefresh) {
            viewModel.refresh()
        }
    }

    override fun Y(view: View, savedInstanceState: Bundle?) {
        super.Y(view, savedInstanceState)

        AvatarBindingsKt.loadAvatar(binding.avatar, accountMeta.accountId, accountMeta.accountName)

        // Sets the default empty message before the observers run, so a later updateEmptyState
        // call with a null message still shows text.
        binding.emptyView.emptyMessage.text = getString(R.string.no_data_available)

        binding.retryButton.setOnClickListener(AccountDetailClickListener(this, 1))

        // Each stream gets its own observer instance with a distinct number. The state observers
        // also receive the view model itself, while the plain observers receive only this sheet.
        with(viewModel) {
            accountPassword.e(C(), a1_2(4, AccountDetailObserver(this@AccountDetailBottomSheet, 0)))

            result.e(C(), a1_2(4, AccountDetailObserver(this@AccountDetailBottomSheet, 1)))

            resourceDetails.e(C(), a1_2(4, AccountDetailStateObserver(this@AccountDetailBottomSheet, this, 0)))

            resourceDetailsError.e(C(), a1_2(4, AccountDetailStateObserver(this@AccountDetailBottomSheet, this, 1)))

            broadcastCheckInSuccessful.e(C(), a1_2(4, AccountDetailStateObserver(this@AccountDetailBottomSheet, this, 2)))

            initiatePasswordRequest.e(C(), a1_2(4, AccountDetailStateObserver(this@AccountDetailBottomSheet, this, 3)))

            onRequestCheckInStatus.e(C(), a1_2(4, AccountDetailObserver(this@AccountDetailBottomSheet, 2)))

            updateRemotePassword.e(C(), a1_2(4, AccountDetailStateObserver(this@AccountDetailBottomSheet, this, 4)))
        }

        binding.actionButton.setOnClickListener(AccountDetailClickListener(this, 0))
    }

}
