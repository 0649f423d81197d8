package app.ui.lambda

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ui.animation.LifecycleAnimator
import b9.SshKeyRunnable
import app.dialog.AlertDialogHelper
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.TOTP
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.data.model.GeneratedPassword
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.UserDetails
import app.util.ResourceNavigator
import fb.SyncRequestHandler
import app.result.Result2 as ApiResult
import h7.ObserverRegistry
import app.certs.DialogCancelListener
import i1.ScreenState
import i1.ScreenStateValue
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import pk.RetrofitBuilder
import pk.SyncRequest
import app.serialization.dispatch.CoroutineLauncher
import app.serialization.dispatch.Job
import app.analytics.AnalyticsTracker
import rl.IoDispatcher
import app.util2.CommonUtilsKt
import app.accounts.ui.DispatchRunnable
import sl.ChannelBuffer
import sl.SendChannel
import u7.LifecycleObserverAdapter
import telnovan.PersonalAccountsController
import telnovan.TelnoVanViewModel
import v1.StateHolder
import v6.AnimationState
import v7.SqliteConnection
import v7.SqliteStatement
import app.accountstatus.PasswordDecryptor
import app.formvalidation.PersonalAccountsAddFragment
import vl.MainDispatcherHolder
import app.db.dao.AccountDaoImpl
import app.db.dao.CategoryDaoImpl
import app.db.dao.DeleteAllDao
import app.db.dao.IgnoreDao
import app.db.dao.ResourceDaoImpl
import app.db.dao.TextInverseBindingListener2
import ui.personal.details.DetailsCallback
import ui.personal.details.PersonalAccountDetailsFragment
import ui.personal.details.PersonalDetailsAction
import ui.personal.details.PersonalDetailsViewModel
import app.search.AdvancedSearchFragment
import app.search.AdvancedSearchViewModel
import y1.CompletionState
import y1.ShutdownState
import y1.TextInverseBindingListener
import yg.FilterSearchFragment
import yh.FieldViewHolder
import z0.Cancellable
import z8.ChannelMessage
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult
import domain.search.DomainAdvancedSearchFilter
import personal.passphrase.PersonalPassphraseFragment
import personal.passphrase.PersonalPassphraseStatusCoroutine
import personal.passphrase.PersonalPassphraseViewModel

/** Callback whose behavior is selected by [kind]; [receiver] and [argument] are the captured values. */
class SwitchingFunction1(kind: Int, receiver: Any?, argument: Any?) : (Any?) -> Any? {
    val kind = kind
    val receiver = receiver
    val argument = argument

    // The index is not used; this form always selects the field text callback.
    constructor(receiver: PersonalAccountsAddFragment, index: Int, argument: TelnoVanDefaultField) :
        this(6, receiver, argument)

    /**
     * Each kind casts receiver, argument and p1 to fixed types, so a mismatch throws
     * ClassCastException; only kinds 1, 5 and 15 return a value, the rest return Unit.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val receiver = receiver as SshKeysFragment
                val argument = argument as SshKeysViewModel
                val list = p1 as List<*>?
                receiver.footerAdapter.notifyItemChanged(0)
                // A null list changes nothing beyond the footer reset; an empty list shows the
                // empty state, with search-specific image and text while a search is active.
                if (list != null) {
                    if (list.isNotEmpty()) {
                        receiver.sshKeysAdapter.submitList(list, SshKeyRunnable(28, receiver, argument))
                    } else {
                        val searchActive = argument.isSearchActive
                        receiver.showEmptyState(
                            if (searchActive) R.drawable.no_search_image else R.drawable.no_data_image,
                            receiver.getString(
                                if (searchActive) R.string.ssh_keys_fragment_no_search_data_message
                                else R.string.ssh_keys_fragment_no_data_message
                            ),
                            true
                        )
                    }
                }
            }
            1 -> {
                // The continuation is passed through and the call's result is returned unchanged,
                // so a suspending call keeps its suspension marker for the caller.
                return SyncRequestHandler.sync(
                    receiver as RetrofitBuilder,
                    argument as SyncRequest,
                    p1 as Continuation<Any?>
                )
            }
            2 -> {
                (receiver as IoDispatcher)
                    .handler.removeCallbacks(argument as SshKeyRunnable)
            }
            3 -> {
                // The new value is built from the captured state first and the incoming state
                // second.
                val mediator = (receiver as StateHolder).liveData
                mediator.setValue(ScreenStateValue(argument as ScreenState?, p1 as ScreenState?))
            }
            4 -> {
                val receiver = receiver as PersonalAccountsController
                val argument = argument as TelnoVanViewModel
                val defaultFields = argument.defaultFields
                val customFields = argument.customFields
                val result = p1 as ApiResult?
                val adapter = receiver.personalAccountsAdapter
                adapter.defaultFields = defaultFields
                adapter.customFields = customFields
                val personalDetailsViewModel = receiver.viewModelLazy.value as PersonalDetailsViewModel
                personalDetailsViewModel.defaultFields = defaultFields
                personalDetailsViewModel.customFields = customFields
                // The field lists are copied to the adapter and the details view model before the
                // data is submitted, so rows built from the new data see the current fields.
                personalDetailsViewModel.loaded = true
                (adapter.differ as ObserverRegistry).submitData(result, DispatchRunnable(6, argument, receiver))
            }
            5 -> {
                val owner = receiver as LifecycleOwner?
                val animationState = argument as AnimationState
                val lifecycleObserverAdapter = LifecycleObserverAdapter(animationState, 1)
                if (owner != null) {
                    owner.lifecycle.addObserver(lifecycleObserverAdapter)
                }
                // With no owner, the state is set to the resumed state and started at once; with
                // an owner, nothing is started here and the added observer is the only hook.
                if (owner == null) {
                    animationState.lifecycleState = Lifecycle.Event.ON_RESUME.targetState
                    animationState.start()
                }
                return LifecycleAnimator(owner, lifecycleObserverAdapter, animationState, 2)
            }
            6 -> {
                val receiver = receiver as PersonalAccountsAddFragment
                val argument = argument as TelnoVanDefaultField
                val sensitiveFieldPattern = PersonalAccountsAddFragment.sensitiveFieldPattern
                receiver.getViewModel().fieldValues.put(argument.name, p1 as String)
            }
            7 -> {
                val receiver = receiver as String
                val argument = argument as FieldViewHolder
                val result = p1 as GeneratedPassword
                val sensitiveFieldPattern = PersonalAccountsAddFragment.sensitiveFieldPattern
                // The password is applied only when the result's view tag contains this field's
                // tag, so results for other fields are ignored; a missing tag throws.
                if (result.viewTag!!.contains(receiver)) {
                    argument.passwordInput.setText(result.generatedPassword)
                    // The cursor is moved to the end of the new text.
                    argument.passwordInput.setSelection(argument.passwordInput.getText()!!.length)
                }
            }
            // Kinds 8 to 14 and 16 run a write on the connection passed as p1, with the captured
            // rows or record as the data.
            8 -> {
                (receiver as DeleteAllDao)
                    .transactionRunner.insertAll(p1 as SqliteConnection, argument as List<*>?)
            }
            9 -> {
                (receiver as IgnoreDao)
                    .writer.insert(p1 as SqliteConnection, argument as OfflineAudit?)
            }
            10 -> {
                (receiver as TextInverseBindingListener2)
                    .writer.insertAll(p1 as SqliteConnection, argument as List<*>?)
            }
            11 -> {
                (receiver as AccountDaoImpl)
                    .tagUpdater.update(p1 as SqliteConnection, argument as PersonalAccountDetails?)
            }
            12 -> {
                (receiver as AccountDaoImpl)
                    .categoryInserter.insertAll(p1 as SqliteConnection, argument as List<*>?)
            }
            13 -> {
                (receiver as AccountDaoImpl)
                    .sortUpdater.update(
                        p1 as SqliteConnection,
                        argument as AdvancedSearchPersonalAccountDetails?
                    )
            }
            14 -> {
                (receiver as CategoryDaoImpl)
                    .resourceWriter.insertAll(p1 as SqliteConnection, argument as List<*>?)
            }
            15 -> {
                val receiver = receiver as String
                val lazyHelper = (argument as ResourceDaoImpl).lazyHelper
                val sqliteConnection = p1 as SqliteConnection
                var sqliteStatement: SqliteStatement?
                var result: String? = null
                sqliteStatement =
                    sqliteConnection.prepare("SELECT USERPASSWORD FROM in_memory_user WHERE ID = ?")
                // The statement is closed in finally, so it is released on a normal return, on no
                // matching row and when decryption throws.
                try {
                    sqliteStatement.bindText(1, receiver)
                    if (sqliteStatement.step()) {
                        // A NULL column is passed to decrypt as null instead of being read as
                        // text; when no row matches the ID the result stays null.
                        val encryptedPassword = if (sqliteStatement.isNull(0)) null else sqliteStatement.getText(0)
                        result = (lazyHelper.value as PasswordDecryptor).decrypt(encryptedPassword)
                    }
                    return result
                } finally {
                    sqliteStatement.close()
                }
            }
            16 -> {
                (receiver as ResourceDaoImpl)
                    .inserter.insert(p1 as SqliteConnection, argument as UserDetails?)
            }
            17 -> {
                val receiver = receiver as PersonalAccountDetailsFragment
                val argument = argument as PersonalDetailsViewModel
                val result = p1 as Result2?
                if (result != null) {
                    if (result is ApiLoading) {
                        receiver.replaceDialog(
                            AlertDialogHelper.createProgressDialog(
                                receiver.requireContext(),
                                receiver.getString(R.string.totp_configuration_saving_progress_message),
                                PersonalDetailsAction(receiver, 1)
                            )
                        )
                    } else if (result is SuccessResult) {
                        val totp = TOTP.PERSONAL_CONFIGURED
                        val hashMap = HashMap<String, String>()
                        // The analytics event is sent with an empty attribute map before the
                        // success dialog is shown.
                        AnalyticsTracker.trackEvent(totp.name, "TOTP", hashMap)
                        receiver.replaceDialog(
                            AlertDialogHelper.createAlertDialog(
                                receiver.requireContext(),
                                receiver.getString(R.string.totp_configuration_saved_success_alert_message),
                                receiver.getString(R.string.common_success),
                                false,
                                null,
                                null,
                                null,
                                DetailsCallback(argument, 0),
                                null,
                                null,
                                null
                            )
                        )
                    } else {
                        // Only ApiError and NetworkFailure open an error dialog; any other result
                        // type shows nothing.
                        val isApiError = result is ApiError
                        if (isApiError || result is NetworkFailure) {
                            val errorMessage = (if (isApiError) (result as ApiError).message else (if (result is NetworkFailure) result.message else receiver.getString(
                                R.string.untraced_error_message
                            )))
                            receiver.replaceDialog(
                                AlertDialogHelper.createAlertDialog(
                                    receiver.requireContext(),
                                    errorMessage,
                                    null,
                                    false,
                                    null,
                                    null,
                                    null,
                                    DetailsCallback(argument, 1),
                                    null,
                                    DialogCancelListener(argument, 7),
                                    null
                                )
                            )
                        }
                    }
                }
            }
            18 -> {
                val receiver = receiver as AdvancedSearchViewModel
                val argument = argument as AdvancedSearchFragment
                val bool = p1 as Boolean?
                if (bool == null) {
                    return Unit
                }
                receiver.refreshFilters()
                val selectedFilter =
                    receiver.selectedFilter
                val searchColumns = ResourceNavigator.getSearchFilters(argument.requireContext())
                    .map { it.searchColumn }
                    .toSet()
                // A selection that is missing or whose column is not among the available filters
                // is replaced by the default filter.
                if (!searchColumns.contains(selectedFilter.value?.searchColumn)) {
                    val defaultFilter: DomainAdvancedSearchFilter =
                        ResourceNavigator.getDefaultSearchFilter(argument.requireContext())
                    val fragmentContext = argument.context
                    // The toast is skipped when the fragment has no context, but the switch to the
                    // default filter still happens.
                    if (fragmentContext != null) {
                        val value = selectedFilter.value
                        // With no current selection, the toast names an empty filter.
                        val currentName: String = value?.searchColumnDisplayName ?: ""
                        CommonUtilsKt.showShortToast(
                            fragmentContext,
                            argument.getString(
                                R.string.search_filter_switch_when_not_available_in_offline_mode_prompt,
                                currentName,
                                defaultFilter.searchColumnDisplayName
                            )
                        )
                    }
                    selectedFilter.k(defaultFilter)
                } else {
                    val filterToSearch =
                        receiver.searchQuery
                    val editable = argument.binding.searchField.getText()
                    // The search is re-run with the field's current text, or an empty string when
                    // there is none.
                    filterToSearch.i(
                        if (editable == null) "" else editable.toString()
                    )
                }
                // The refresh event fires in both branches.
                receiver.offlineModeDelegate.getRefreshEvent().i(null)
            }
            19 -> {
                (receiver as TextInverseBindingListener)
                    .onValue(p1)
                // The value goes to the listener first, then to the optional Cancellable; a null
                // Cancellable is skipped.
                val cancellable = argument as Cancellable?
                cancellable?.onDone(p1)
            }
            20 -> {
                val receiver = receiver as CompletionState
                val cause = argument as Throwable?
                val completionError = p1 as Throwable?
                val lock = receiver.lock
                // The close cause is always the captured cause; a completion error is attached to
                // it as suppressed unless it is a CancellationException, and with no cause the
                // completion error is dropped and the stored error is null.
                synchronized(lock) {
                    val closeCause = if (cause != null) {
                        if (completionError != null) {
                            val suppressed = if (completionError is CancellationException) null else completionError
                            if (suppressed != null) {
                                cause.addSuppressed(suppressed)
                            }
                        }
                        cause
                    } else {
                        null
                    }
                    // The error is stored before the state moves to ShutDown, and both happen
                    // under the same lock, so anyone reading under that lock sees them together.
                    receiver.error = closeCause
                    receiver.holder.updateState(null, ShutdownState.ShutDown)
                }
            }
            21 -> {
                val receiver = receiver as AdvancedSearchViewModel
                val argument = argument as FilterSearchFragment
                val networkState = p1 as NetworkState?
                val isLoading = networkState == NetworkState.LOADING
                // The values are View.VISIBLE, GONE and INVISIBLE; while loading, the list is
                // removed and the empty layout is hidden but keeps its space.
                argument.binding.filterProgressBar.setVisibility(if (isLoading) 0 else 8)
                if (isLoading) {
                    argument.binding.advanceSearchFilterRecyclerView.setVisibility(8)
                    argument.binding.emptyLayout.root.setVisibility(4)
                }
                // On success, only an empty filter list shows the no-data message; otherwise the
                // empty state is shown without a message.
                if (networkState == NetworkState.SUCCESS) {
                    val filters = receiver.searchFilters.value as List<*>?
                    if (filters == null || !filters.isEmpty()) {
                        argument.showEmptyState(R.drawable.no_data_image, null, false)
                    } else {
                        argument.showEmptyState(
                            R.drawable.no_data_image,
                            argument.getString(R.string.no_data_available),
                            true
                        )
                    }
                } else if (networkState == NetworkState.NO_INTERNET) {
                    argument.showEmptyState(R.drawable.no_internet_image, networkState.message, true)
                } else if (networkState == NetworkState.ERROR) {
                    argument.showEmptyState(
                        R.drawable.ic_something_went_wrong,
                        networkState.message,
                        true
                    )
                }
            }
            22 -> {
                val job = receiver as Job
                val sendChannel = argument as SendChannel<ChannelMessage>
                val message = p1 as ChannelMessage
                // The job is cancelled before the message is sent, so the send always follows the
                // cancel request.
                job.cancel(null)
                (sendChannel as ChannelBuffer<ChannelMessage>).send(message)
            }
            else -> {
                // Every kind not listed above, including negative ones, lands here and is cast as
                // the passphrase screen.
                val receiver = receiver as PersonalPassphraseFragment
                val argument = argument as PersonalPassphraseViewModel
                val result = p1 as Result2?
                CoroutineLauncher.launch(receiver.lifecycleScope, MainDispatcherHolder.dispatcher, null,
                    PersonalPassphraseStatusCoroutine(receiver, result, argument, null), 2)
            }
        }
        return Unit
    }
}
