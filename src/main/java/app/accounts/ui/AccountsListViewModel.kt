/*
 * Lists the accounts of one resource. The resource id, filter and total count come from the
 * screen's saved state, and the repository is built lazily on first use. Each load (at init and on
 * search) replaces the PagingState in accountsPaging, and the switchMap fields follow whichever
 * PagingState is current, so observers stay attached across searches. The public getters near the
 * end give other names to these same LiveData. When the view model is cleared, the repository is
 * terminated on the IO dispatcher.
 */
package app.accounts.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calvodex.pam360.util.NetworkState
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import app.api.ResourceApi
import offline.OfflineModeDelegate
import app.repository.AccountsRepositoryFactory
import app.util2.PagingState

import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.OrganizationPreferences

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

@HiltViewModel
class AccountsListViewModel @Inject constructor(
    val resourceService: ResourceApi,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val appDatabase: AppDatabase,
    val appInMemoryDatabase: AppInMemoryDatabase,
    private val accountsRepositoryFactory: AccountsRepositoryFactory,
    private val organizationPreferences: OrganizationPreferences,
    val gsonUtil: GsonUtil,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Both `!!` reads throw if the screen is opened without these extras, so callers must supply a
     * filter and an id; a missing count becomes 0.
     */
    val resourceFilter: ResourceFilter = savedStateHandle["extra_resource_view_type"]!!
    private val resourceId: String = savedStateHandle["extra_resource_id"]!!
    private val totalAccountsCount = savedStateHandle.get<Int>("extra_total_accounts_count") ?: 0

    var isInitialized = false

    /**
     * The offline-mode lambda reads offlineModeDelegate.offlineMode each time the repository calls
     * it, so a later switch of mode is seen.
     */
    private val lazyRepository = lazy {
        accountsRepositoryFactory.create(totalAccountsCount, viewModelScope, appDatabase) { offlineModeDelegate.offlineMode }
    }

    val statusLiveData = MutableLiveData<String>()
    val nameLiveData = MutableLiveData<String>()

    private val accountsPaging = MutableLiveData<PagingState<AccountMeta>>()
    /**
     * When accountsPaging gets a new PagingState, switchMap drops the old source and subscribes to
     * the new one's LiveData.
     */
    val typeLiveData = accountsPaging.switchMap { it.typeLiveData }
    val dateLiveData = accountsPaging.switchMap { it.dateLiveData }
    val ownerLiveData = accountsPaging.switchMap { it.ownerLiveData }
    val idLiveData = accountsPaging.switchMap { it.idLiveData }
    val detailLiveData = accountsPaging.switchMap { it.detailLiveData }

    /**
     * init must stay below lazyRepository and accountsPaging, because initializers run in
     * declaration order and reloadAccounts would otherwise meet uninitialised fields.
     */
    init {
        reloadAccounts()
    }

    private fun reloadAccounts() {
        accountsPaging.value = lazyRepository.value.getPaging(resourceId, resourceFilter)
    }

    override fun onCleared() {
        // The scope is already cancelled here, so the cleanup must not be cancellable.
        viewModelScope.launch(NonCancellable + Dispatchers.IO) {
            isInitialized = false
            // This runs asynchronously on IO, so it may finish after super.onCleared has returned.
            lazyRepository.value.terminate()
        }
        super.onCleared()
    }

    /** The names that the accounts screen and the favourite toggle read. */
    val accounts get() = typeLiveData
    val loadState get() = dateLiveData
    val refreshState get() = ownerLiveData
    /**
     * This follows typeLiveData, so it is re-evaluated for each PagingState a search swaps in.
     */
    val emptyState = typeLiveData.map { it.isEmpty() }
    val isSearchMode = MutableLiveData(false)
    val favouriteStatus = MutableLiveData<NetworkState>()
    val favouriteState: LiveData<NetworkState> get() = favouriteStatus
    val messageEvent = MutableLiveData<String>()
    var isFavouriteChanged = false
    val preferenceProvider get() = offlineModeDelegate
    /**
     * Read-only view of the current PagingState.
     */
    val pagingStatus: LiveData<PagingState<AccountMeta>> get() = accountsPaging

    /** The resource's details and their failure, from the same reply as its accounts. */
    val resourceDetails get() = lazyRepository.value.resourceDetails
    val resourceDetailsError get() = lazyRepository.value.resourceDetailsError

    /** Pull-to-refresh: the list is fetched again. */
    fun accountsRefresh() {
        // Nothing happens if no PagingState is set yet or it has no refresh action.
        accountsPaging.value?.refresh?.invoke()
    }

    /** Lists the accounts whose name holds [query]; an empty query lists them all again. */
    fun search(query: String) {
        // Each call builds a new PagingState, and the switchMap fields above move to it; a query
        // of "ab" is passed as is, while an empty query becomes null.
        accountsPaging.value = lazyRepository.value.getPaging(resourceId, resourceFilter, query.ifEmpty { null })
    }
}

/** The paging's parts under the names that the view model reads them by. */
private val <T : Any> PagingState<T>.typeLiveData get() = pagedList
private val <T : Any> PagingState<T>.dateLiveData get() = networkState
private val <T : Any> PagingState<T>.ownerLiveData get() = refreshState
/**
 * When the paging lacks extraDetail or hasReachedEnd, a fresh LiveData holding null is returned,
 * so switchMap always gets a source; each call creates a new instance.
 */
private val <T : Any> PagingState<T>.idLiveData: LiveData<String?> get() = extraDetail ?: MutableLiveData(null)
private val <T : Any> PagingState<T>.detailLiveData: LiveData<Boolean?> get() = hasReachedEnd ?: MutableLiveData(null)
