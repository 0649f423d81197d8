/*
 * Shows one personal category's accounts in a paged list with a load-state footer, and wires the
 * search field, pull-to-refresh, add button, offline download and favourite toggles to
 * TelnoVanViewModel. The fields are injected in onAttach and the view is inflated in onCreateView;
 * onViewCreated needs both, and builds the adapters and observers. Each new paging state from the
 * view model replaces the observers on its list, network and refresh sources. The field
 * definitions that the view model loads are copied both into the list adapter and into the
 * details' view model, which is scoped to this fragment.
 */
package app.telnovan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.calvodex.pam360.workers.PersonalAccountsDownloader
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.util2.showShortToast
import certificate.ui.ViewModelInitializer
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.ui.personal.PersonalActivity
import com.calvodex.pam360.util.NetworkState
import databinding.FragmentTelnovanAccountsBinding
import di.HiltComponentHolder
import di.ViewModelFactory
import extensions.withLoadStateFooter
import telnovan.PersonalAccountsAdapter
import telnovan.TelnoVanViewModel
import ui.personal.details.PersonalAccountDetailsFragment
import ui.personal.details.PersonalDetailsViewModel

/**
 * The accounts of one personal category: list, search, favourite, add and details.
 * Its arguments are the category's "category_id", "category_name", "category_type", "category_icon" and
 * "category_is_default".
 */
class TelnoVanFragment : Fragment() {

    lateinit var binding: FragmentTelnovanAccountsBinding
    lateinit var inMemoryDatabase: AppInMemoryDatabase
    lateinit var personalAccountsAdapter: PersonalAccountsAdapter
    lateinit var footerAdapter: CountPromptProvider

    /**
     * Built on the first read of viewModel, which casts the lazy value, so that value must be a
     * TelnoVanViewModel.
     */
    private val lazyViewModel = lazy(ViewModelInitializer(this, this, 4))
    val viewModel: TelnoVanViewModel get() = lazyViewModel.value as TelnoVanViewModel

    /** The details' view model, which the list hands the category's fields. */
    val viewModelLazy: Lazy<PersonalDetailsViewModel> = viewModels()

    /**
     * Taken from the singleton component before any view exists, so it is set by the time
     * onViewCreated runs.
     */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        inMemoryDatabase = component().appInMemoryDatabaseProvider.get()
    }

    private fun component() =
        HiltComponentHolder.of(requireContext())

    /**
     * viewModels() with no factory uses this default, so the details' view model is made by a
     * ViewModelFactory over the same component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = ViewModelFactory(component())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTelnovanAccountsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleView.text = viewModel.categoryName
        // Rows call back into this fragment through these two function references, for a tap and
        // for a favourite toggle.
        personalAccountsAdapter = PersonalAccountsAdapter(::openAccountsDetails, ::updateFavourite)
        footerAdapter = CountPromptProvider(9, this)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The footer comes after the accounts; its state is set from each paging state's
        // networkState below.
        binding.recyclerView.adapter = personalAccountsAdapter.withLoadStateFooter(footerAdapter)
        // Returns true, consuming the action, only for the search key. A blank query becomes null,
        // so "   " searches with null.
        binding.searchField.setOnEditorActionListener { field, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) viewModel.search(field.text.toString().ifBlank { null }) }
        }
        // Repeats the search with the field's current text; the spinner stops once refreshState is
        // no longer LOADING.
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.search(binding.searchField.text.toString().ifBlank { null })
        }
        binding.addButton.setOnClickListener {
            (requireActivity() as PersonalActivity).showAddAccountFragment(
                viewModel.categoryId, viewModel.categoryName, viewModel.categoryType, it, false, null
            )
        }
        // Make the category offline: the download runs as background work, and its progress
        // takes the button's place while it is queued or running.
        val download = "personal_accounts_download_" + viewModel.categoryId
        val workManager = WorkManager.getInstance(requireContext())
        // Read once, when the view is made: downloading is offered only if the organisation allows
        // the offline cache and the app is not in offline mode.
        val offlineAllowed = component().organizationPreferencesProvider.get().isOfflineCacheEnabled && viewModel.appPreferences.value?.offlineMode != true
        workManager.getWorkInfosForUniqueWorkLiveData(download).observe(viewLifecycleOwner) { works ->
            val running = works.firstOrNull()?.state.let { it == WorkInfo.State.ENQUEUED || it == WorkInfo.State.RUNNING }
            // With no work yet, works is empty, the state is null and running is false, so the
            // button shows whenever offline use is allowed.
            binding.makeOfflineBtn.isVisible = offlineAllowed && !running
            binding.makeOfflineProgress.isVisible = running
        }
        binding.makeOfflineBtn.setOnClickListener {
            val arguments = requireArguments()
            // The work name carries the category, e.g. id "12" gives
            // "personal_accounts_download_12"; KEEP ignores a second tap while that download is
            // queued or running.
            workManager.enqueueUniqueWork(download, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.Builder(PersonalAccountsDownloader::class.java)
                .setInputData(workDataOf("CATEGORY_NAME" to viewModel.categoryName, "CATEGORY_ID" to viewModel.categoryId,
                    "CATEGORY_ICON" to arguments.getString("category_icon", ""), "CATEGORY_IS_DEFAULT" to arguments.getBoolean("category_is_default")))
                .build())
        }
        // Fills both consumers, then marks the details' view model as loaded so it can use these
        // fields.
        viewModel.fieldsResult.observe(viewLifecycleOwner) {
            personalAccountsAdapter.defaultFields = viewModel.defaultFields
            personalAccountsAdapter.customFields = viewModel.customFields
            viewModelLazy.value.run {
                defaultFields = viewModel.defaultFields
                customFields = viewModel.customFields
                loaded = true
            }
        }
        // Holds the current paging state's sources, so that a new state removes their observers
        // first; otherwise an old list would keep submitting rows to the adapter.
        val stateSources = mutableListOf<LiveData<*>>()
        viewModel.accountListPagingState.observe(viewLifecycleOwner) { state ->
            stateSources.forEach { it.removeObservers(viewLifecycleOwner) }
            stateSources.clear()
            stateSources.addAll(listOf(state.pagedList, state.networkState, state.refreshState))
            state.pagedList.observe(viewLifecycleOwner) { personalAccountsAdapter.submitList(it) }
            state.networkState.observe(viewLifecycleOwner) { footerAdapter.networkState = it ?: NetworkState.NOTHING }
            state.refreshState.observe(viewLifecycleOwner) {
                binding.swipeRefreshLayout.isRefreshing = it == NetworkState.LOADING
                // A first page that failed or found nothing shows the empty state in the list's place.
                val empty = it == NetworkState.FAILED || it == NetworkState.NETWORK_ERROR || it == NetworkState.EMPTY
                binding.emptyLayout.root.isVisible = empty
                // A failure shows its own message; EMPTY, or a failure with no message, falls back
                // to the category's empty text.
                binding.emptyLayout.emptyMessage.text = it?.message?.takeIf { _ -> it != NetworkState.EMPTY }
                    ?: getString(R.string.personal_category_empty_message)
            }
        }
        viewModel.favouriteError.observe(viewLifecycleOwner) { message -> message?.let { requireContext().showShortToast(it) } }
        // An added or edited account comes back: the list loads again.
        parentFragmentManager.setFragmentResultListener("personal_add_account_fragment_add_request_key", viewLifecycleOwner) { _, _ ->
            viewModel.search(null)
        }
        // Both the add and the edit result reload the list with no query; the listeners are tied
        // to the view's lifecycle and end with it.
        parentFragmentManager.setFragmentResultListener("personal_add_account_fragment_edit_request_key", viewLifecycleOwner) { _, _ ->
            viewModel.search(null)
        }
    }

    /** Opens the account's details. */
    fun openAccountsDetails(account: PersonalAccountDetails) {
        // Opens as a sheet on childFragmentManager, with is_advance_search false and the
        // category's type, which the search page's details do not send.
        PersonalAccountDetailsFragment().apply {
            arguments = bundleOf(
                "account_category_id" to account.categoryId,
                "account_category_type" to viewModel.categoryType,
                "account_details_raw" to account.id,
                "is_advance_search" to false
            )
        }.show(childFragmentManager, "personal_account_details")
    }

    /** Marks or unmarks an account as favourite; offline this can't be done. */
    fun updateFavourite(accountId: String, enabled: Boolean) {
        // Reads the current preferences value; a null value counts as online, and the favourite
        // change goes ahead.
        if (viewModel.appPreferences.value?.offlineMode == true) {
            requireContext().showShortToast(getString(R.string.generic_message_unable_to_perform_the_action_in_offline_mode))
            return
        }
        viewModel.updateFavourite(accountId, enabled)
    }
}
