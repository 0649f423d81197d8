/*
 * Shows the personal accounts list for the selected category, with paging, a footer row, and
 * progress, error and message states, and keeps that category usable in offline mode. The host
 * calls setupAdapters and observeViewModel, and both view models are scoped to the activity
 * through StoreProviderLambda, so they outlive this fragment's view and are shared with other
 * fragments of that activity. Changes to selectedCategory drive scrolling and searches. A change
 * of offline mode reruns handleSelectedCategoryChanged, which may swap the selection for a
 * category stored offline. onResume sends the user away from this tab once the passphrase is no
 * longer validated for the session.
 */
package app.telnovan

import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagedList
import app.advancedsearch.AdvancedSearchFragment
import app.ui.dispatch.PersonalCategoriesFragmentB
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import dagger.hilt.android.AndroidEntryPoint
import app.util.concatAdapters
import androidx.lifecycle.ViewModelLazy
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util2.showShortToast
import ui.personal.details.PersonalDetailsViewModel
import telnovan.PersonalAccountsAdapter

@AndroidEntryPoint
class PersonalAccountsFragment : BaseFragment() {

    /**
     * Kept so showAdvancedSearchFilter can tell whether a sheet is already on screen; it is
     * replaced here but never cleared.
     */
    var advancedSearchFilterSheet: PersonalCategoriesFragmentB? = null
    /**
     * Store, factory and extras all come from the activity (cases 0, 2 and 1), so every fragment
     * of that activity gets the same PersonalAccountsViewModel. It is created on the first read of
     * viewModel, which needs the fragment attached because requireActivity throws otherwise.
     */
    private val viewModelHolder: ViewModelLazy<PersonalAccountsViewModel> = ViewModelLazy(
        viewModelClass = PersonalAccountsViewModel::class,
        storeProducer = StoreProviderLambda(owner = this, caseIndex = 0),
        factoryProducer = StoreProviderLambda(owner = this, caseIndex = 2),
        extrasProducer = StoreProviderLambda(owner = this, caseIndex = 1)
    )
    /**
     * Same activity scoping, through cases 3, 5 and 4.
     */
    private val filterViewModelHolder: ViewModelLazy<PersonalDetailsViewModel> = ViewModelLazy(
        viewModelClass = PersonalDetailsViewModel::class,
        storeProducer = StoreProviderLambda(owner = this, caseIndex = 3),
        factoryProducer = StoreProviderLambda(owner = this, caseIndex = 5),
        extrasProducer = StoreProviderLambda(owner = this, caseIndex = 4)
    )

    val viewModel: PersonalAccountsViewModel
        get() = viewModelHolder.value

    val filterViewModel: PersonalDetailsViewModel
        get() = filterViewModelHolder.value

    @Inject
    lateinit var inMemoryDatabase: AppInMemoryDatabase

    @Inject
    lateinit var appDatabase: AppDatabase

    @Inject
    lateinit var personalPreferences: PersonalPreferences

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    lateinit var personalAccountsAdapter: PersonalAccountsAdapter

    /**
     * Both adapters are set in setupAdapters, and the offline-mode observer writes to
     * footerAdapter, so reading either before setupAdapters runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var footerAdapter: CountPromptProvider

    override fun setupAdapters() {
        personalAccountsAdapter = PersonalAccountsAdapter(
            openAccountsDetails = ::openAccountsDetails,
            updateFav = ::updateFavourite
        )
        footerAdapter = CountPromptProvider(0, this)

        binding.recyclerView.adapter =
            concatAdapters(personalAccountsAdapter, footerAdapter)
    }

    override fun observeViewModel() {
        viewModel.pagedList.observe(
            viewLifecycleOwner,
            lambda(0) { accounts: PagedList<TelnoVanDetails>? ->
                val selectedCategory = viewModel.selectedCategory
                // Seeds the selection with the first loaded account only while none is chosen, so
                // later page loads keep the user's choice; an empty list leaves it null.
                if (selectedCategory.value == null) {
                    selectedCategory.value = accounts?.firstOrNull()
                }
            },
        )

        viewModel.sessionState.observe(
            viewLifecycleOwner,
            lambda(0) { isActive: Boolean ->
                if (!isActive) {
                    // An inactive session only hides the spinner and skips loading category
                    // details.
                    binding.progressBar.isVisible = false

                    return@lambda
                }

                viewModel.loadSelectedCategoryDetails()
            },
        )

        // With a blank query or no selected category, the previous searchResults stay in place and
        // are not cleared.
        viewModel.queryValue.observe(viewLifecycleOwner, lambda(0) {
            viewModel.selectedCategory.let { selectedCategory: MutableLiveData<TelnoVanDetails> ->
                if (selectedCategory.value != null && it.isNotBlank()) {
                    viewModel.searchResults.value = viewModel.loadAccounts(query = it, categoryDetails = selectedCategory.value)
                }
            }
        })

        viewModel.offlineModeChanged.observe(viewLifecycleOwner, lambda(0) {
            // Launched in the fragment's lifecycleScope, not the view's, so the check is cancelled
            // only when the fragment itself is destroyed.
            lifecycleScope.launch {
                handleSelectedCategoryChanged()
            }
        })

        viewModel.selectedCategory.observe(
            viewLifecycleOwner,
            lambda(0) {
                // Each new selection starts at the top of the list.
                binding.recyclerView.scrollToPosition(0)
            },
        )

        viewModel.networkState.observe(
            viewLifecycleOwner,
            lambda(0) {
                handleNetworkState(state = it)
            },
        )

        viewModel.refreshState.observe(
            viewLifecycleOwner,
            lambda(0) {
                binding.progressBar.isVisible = it.isActive
            },
        )

        viewModel.errorState.observe(
            viewLifecycleOwner,
            lambda(0) {
                handleErrorState(error = it)
            },
        )

        viewModel.messageState.observe(
            viewLifecycleOwner,
            lambda(0) {
                handleMessageState(message = it)
            },
        )

        viewModel.settingsHolder.observeOfflineMode().observe(
            viewLifecycleOwner,
            lambda(0) {
                // The old paging error is dropped before the refresh, so an error from the
                // previous mode is not carried over.
                footerAdapter.paginationError = null
                viewModel.refresh()
            },
        )
    }

    override fun getPagingLiveData(): MutableLiveData<PagedList<TelnoVanDetails>> = viewModel.pagingLive

    override fun showAdvancedSearchFilter() {
        // Returns while an earlier sheet is still added, so repeated taps do not stack sheets.
        if (advancedSearchFilterSheet?.isAdded == true) return

        val filterSheet = PersonalCategoriesFragmentB()
        filterSheet.show(childFragmentManager, "personal_advance_search_filter_bottom_sheet")
        advancedSearchFilterSheet = filterSheet
    }

    override fun onResume() {
        super.onResume()

        // When the parent is not an AdvancedSearchFragment, only the toast appears.
        if (!personalPreferences.isPassphraseValidatedForThisSession()) {
            context?.showShortToast(getString(R.string.personal_session_expired_prompt))
            (parentFragment as? AdvancedSearchFragment)?.selectFirstTab()
        }
    }

    /** The same, as the offline-mode check (SuspendTask 0) calls it. */
    suspend fun resolveSelectedCategory() = handleSelectedCategoryChanged()

    suspend fun handleSelectedCategoryChanged() {
        // With nothing selected, there is nothing to check.
        val categoryDetails: TelnoVanDetails = viewModel.selectedCategory.value ?: return
        val selectedCategory = viewModel.selectedCategory
        // Online, the same value is set again, and LiveData notifies on every setValue, so
        // selection observers such as the scroll to top run again.
        if (!viewModel.settingsHolder.preferences.offlineMode) {
            selectedCategory.value = categoryDetails
            return
        }

        /* Move ahead if the category is available in the offline db */
        val isCategoryAvailableInOfflineDb: Boolean = appDatabase.offlineDao.isCategoryAvailable(categoryId = categoryDetails.id)
        if (isCategoryAvailableInOfflineDb) {
            selectedCategory.value = categoryDetails
            return
        }

        /* Else switch to another available category and tell the user about it */
        val defaultAvailableCategory: TelnoVanDetails? = appDatabase.offlineDao.getDefaultAvailableCategory()
        // Example: the selected category A is not stored offline and B is the default; the toast
        // names A and B, and the selection becomes B. With no default there is no toast, and the
        // selection becomes null.
        if (defaultAvailableCategory != null) {
            // The toast naming both categories runs on the main thread, written here from case 0 of
            // PersonalSuspendAction.
            withContext(
                Dispatchers.Main,
                { context?.showShortToast(getString(R.string.search_filter_switch_when_not_available_in_offline_mode_prompt, categoryDetails.name, defaultAvailableCategory.name)) }
            )
        }

        /* Clears the selection when no category is available offline */
        selectedCategory.value = defaultAvailableCategory
    }
}
