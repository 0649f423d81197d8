/*
 * Dispatches one-argument callbacks by kind for several screens: SSH key lists, personal account
 * fields and details, generated passwords, TOTP saving, advanced search filters and personal
 * passphrase status. Each callback is built with a kind and two captured values, then invoked with
 * one value such as a list, a result or a network state. The matching branch casts all three
 * values and updates views, adapters or view models. Kinds with no branch of their own fall
 * through to the passphrase branch. The secondary constructor fixes the kind at 6.
 */
package app.ui.lambda

import com.calvodex.pam360.data.model.SSHKeyDetail
import androidx.lifecycle.lifecycleScope
import b9.SshKeyRunnable
import app.dialog.AlertDialogHelper
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.TOTP
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.GeneratedPassword
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import app.util.ResourceNavigator
import app.result.Result2 as ApiResult
import h7.ObserverRegistry
import app.certs.DialogCancelListener
import app.analytics.AnalyticsTracker
import app.util2.CommonUtilsKt
import app.accounts.ui.DispatchRunnable
import telnovan.PersonalAccountsController
import telnovan.TelnoVanViewModel
import app.formvalidation.PersonalAccountsAddFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.personal.details.DetailsCallback
import ui.personal.details.PersonalAccountDetailsFragment
import ui.personal.details.PersonalDetailsAction
import ui.personal.details.PersonalDetailsViewModel
import app.search.AdvancedSearchFragment
import app.search.AdvancedSearchViewModel
import yg.FilterSearchFragment
import yh.FieldViewHolder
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
     * ClassCastException; every kind returns Unit.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val receiver = receiver as SshKeysFragment
                val argument = argument as SshKeysViewModel
                val list = p1 as List<*>?
                receiver.footerAdapter.notifyItemChanged(0)
                if (list != null) {
                    if (list.isNotEmpty()) {
                        // A non-empty list goes to the adapter together with an SshKeyRunnable
                        // built from kind 28 and both captured values.
                        @Suppress("UNCHECKED_CAST") receiver.sshKeysAdapter.submitList(list as List<SSHKeyDetail>, SshKeyRunnable(28, receiver, argument))
                    } else {
                        // An empty list shows the empty state, and whether a search is active
                        // picks both the image and the message, so an empty search result reads
                        // differently from having no keys at all.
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
            4 -> {
                val receiver = receiver as PersonalAccountsController
                val argument = argument as TelnoVanViewModel
                // The default and custom field lists are read once, and the same references go to
                // the adapter and to the details view model, which is then marked loaded, all
                // before the result is submitted.
                val defaultFields = argument.defaultFields
                val customFields = argument.customFields
                val result = p1 as ApiResult<*>?
                val adapter = receiver.personalAccountsAdapter
                adapter.defaultFields = defaultFields
                adapter.customFields = customFields
                // viewModelLazy is read through value and cast, so a view model of another type
                // throws here.
                val personalDetailsViewModel = receiver.viewModelLazy.value as PersonalDetailsViewModel
                personalDetailsViewModel.defaultFields = defaultFields
                personalDetailsViewModel.customFields = customFields
                personalDetailsViewModel.loaded = true
                (adapter.differ as ObserverRegistry).submitData(result, DispatchRunnable(6, argument, receiver))
            }
            6 -> {
                val receiver = receiver as PersonalAccountsAddFragment
                val argument = argument as TelnoVanDefaultField
                val sensitiveFieldPattern = PersonalAccountsAddFragment.sensitiveFieldPattern
                // Stores the entered text under the field's name in the view model; p1 must be a
                // non-null String or the cast throws.
                receiver.viewModel.fieldValues.put(argument.name, p1 as String)
            }
            7 -> {
                val receiver = receiver as String
                val argument = argument as FieldViewHolder
                val result = p1 as GeneratedPassword
                val sensitiveFieldPattern = PersonalAccountsAddFragment.sensitiveFieldPattern
                // Fills this holder only when the generated password's viewTag contains the
                // captured tag, so a result meant for another field is ignored; a null viewTag
                // throws.
                if (result.viewTag!!.contains(receiver)) {
                    argument.passwordInput.setText(result.generatedPassword)
                    // Places the cursor after the inserted text: a 16-character password leaves
                    // the selection at 16.
                    argument.passwordInput.setSelection(argument.passwordInput.getText()!!.length)
                }
            }
            17 -> {
                val receiver = receiver as PersonalAccountDetailsFragment
                val argument = argument as PersonalDetailsViewModel
                val result = p1 as Result2<*>?
                if (result != null) {
                    if (result is ApiLoading) {
                        receiver.replaceDialog(
                            AlertDialogHelper.createProgressDialog(
                                receiver.requireContext(),
                                receiver.getString(R.string.totp_configuration_saving_progress_message),
                                PersonalDetailsAction(receiver, 1)
                            )
                        )
                    } else if (result is SuccessResult<*>) {
                        // On success an analytics event named after TOTP.PERSONAL_CONFIGURED is
                        // logged under the TOTP category with an empty property map, before the
                        // success alert is shown.
                        val totp = TOTP.PERSONAL_CONFIGURED
                        val hashMap = HashMap<String, String>()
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
                        // Only ApiError and NetworkFailure show an error alert, using the result's
                        // own message; any other result type leaves the dialogs unchanged.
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
                // The set of available columns is rebuilt from ResourceNavigator on each call.
                val searchColumns = ResourceNavigator.getSearchFilters(argument.requireContext())
                    .map { it.searchColumn }
                    .toSet()
                // If the selected filter's column is not among the available columns, the
                // selection is reset to the default filter. Example: a selected column missing
                // from that set shows a toast naming the old filter (an empty name when nothing
                // was selected) and the default, then switches to the default.
                if (!searchColumns.contains(selectedFilter.value?.searchColumn)) {
                    val defaultFilter: DomainAdvancedSearchFilter =
                        ResourceNavigator.getDefaultSearchFilter(argument.requireContext())
                    val fragmentContext = argument.context
                    // The toast needs an attached context; without one the filter is still
                    // switched.
                    if (fragmentContext != null) {
                        val value = selectedFilter.value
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
                    selectedFilter.value = defaultFilter
                } else {
                    val filterToSearch =
                        receiver.searchQuery
                    // When the selection is still valid, the current search text is posted again,
                    // with a null field text posted as an empty string.
                    val editable = argument.binding.searchField.getText()
                    filterToSearch.postValue(
                        if (editable == null) "" else editable.toString()
                    )
                }
                // Runs on both paths, so a refresh event is posted after either switching the
                // filter or re-posting the query.
                receiver.offlineModeDelegate.getRefreshEvent().postValue(null)
            }
            21 -> {
                val receiver = receiver as AdvancedSearchViewModel
                val argument = argument as FilterSearchFragment
                val networkState = p1 as NetworkState?
                val isLoading = networkState == NetworkState.LOADING
                // 0 and 8 are View.VISIBLE and View.GONE, so the progress bar shows only while
                // loading.
                argument.binding.filterProgressBar.setVisibility(if (isLoading) 0 else 8)
                if (isLoading) {
                    // While loading, the list is GONE and the empty layout INVISIBLE (4), so the
                    // layout keeps its space.
                    argument.binding.advanceSearchFilterRecyclerView.setVisibility(8)
                    argument.binding.emptyLayout.root.setVisibility(4)
                }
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
                    // NO_INTERNET and ERROR show the state's own message with their images; any
                    // other state, including null, changes only the progress bar.
                    argument.showEmptyState(R.drawable.no_internet_image, networkState.message, true)
                } else if (networkState == NetworkState.ERROR) {
                    argument.showEmptyState(
                        R.drawable.ic_something_went_wrong,
                        networkState.message,
                        true
                    )
                }
            }
            else -> {
                // Every kind without its own branch, such as 1 or 5, ends here and must carry a
                // PersonalPassphraseFragment and a PersonalPassphraseViewModel.
                val receiver = receiver as PersonalPassphraseFragment
                val argument = argument as PersonalPassphraseViewModel
                val result = p1 as Result2<*>?
                receiver.lifecycleScope.launch(Dispatchers.Main) {
                    receiver.PersonalPassphraseStatusCoroutine(result, argument) }
            }
        }
        // Every branch returns Unit; kind 18 returns it early for a null value.
        return Unit
    }
}
