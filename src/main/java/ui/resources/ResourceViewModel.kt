package ui.resources

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.resource.paging.ResourceListing
import app.resource.paging.ResourceRepository
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.preferences.UserRolePreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart
import androidx.lifecycle.asFlow
import androidx.paging.PagedList
import app.util2.PagingState
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.util.NetworkState
import offline.OfflineModeDelegate
import repository.ResourceRepositoryFactory

/**
 * ViewModel responsible for supplying resource data based on:
 * - resource filters (AllMyPassword, Favorites, Recently Accessed, etc.)
 * - resource group resources
 *
 * Combines filter selection, resource group loading and offline clean-up into a single observable data stream.
 */
class ResourceViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val resourceRepositoryFactory: ResourceRepositoryFactory,
    userRolePreference: UserRolePreferences,
    private val inMemoryDatabase: AppInMemoryDatabase,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The value stored under this key is a ResourceFilter constant name, which init turns back
     * into a filter with valueOf.
     */
    companion object {
        private const val KEY_SAVED_STATE_SELECTED_RESOURCE_FILTER = "saved_state_selected_resource_filter"
    }

    // tracks which filter tab is currently selected
    val selectedFilterIndex = MutableStateFlow(-1)


    // lazily created repository
    val repository: ResourceRepository by lazy { resourceRepositoryFactory.getInstance() }


    // Build the list of resource filters based on auto-logon availability
    // This decides which tabs are visible in the UI
    val resourceFilters: ArrayList<ResourceFilter>
    /**
     * Kotlin runs initializers in declaration order, so resourceFilters is set here before
     * filteredResources maps indexes and before the later init calls indexOf.
     */
    init {
        val defaultFilters = arrayListOf(ResourceFilter.ALLMYPASSWORD,
            ResourceFilter.FAVOURITEPASSWORD,
            ResourceFilter.RECENTLYACCESSEDPASSWORD)

        // The two auto-logon tabs always follow the three defaults, so indexes 0 to 2 mean the
        // same tabs whether or not auto-logon is on.
        if (userRolePreference.isAutoLogonEnabled)
        {
            defaultFilters.add(ResourceFilter.LINUXSSHPASSWORD)
            defaultFilters.add(ResourceFilter.WINDOWSRDPPASSWORD)
        }
        resourceFilters = defaultFilters
    }

    /**
     * Holds the currently selected resource filter index.
     * Mapped into a resource listing so filtering logic can react to it.
     */
    private val filterIndexSource = MutableLiveData<Int>()

    /**
     * Resources fetched for a resource group.
     */
    private val groupResourcesSource = MutableLiveData<ResourceListing>()

    /**
     * Stream of resources based on selected filter.
     * MediatorLiveData allows multiple sources:
     * 1. filter index (user selects a different tab)
     * 2. group resources (resource group case)
     */
    private val filteredResources = MediatorLiveData<ResourceListing>().apply {
        // Transform filter index into actual resource list
        addSource(filterIndexSource.map { index ->
            repository.fetchResources(filter = resourceFilters.getOrElse(index) { ResourceFilter.ALLMYPASSWORD })
        }) { value = it }

        // Both sources write to the same mediator, so whichever source emitted last decides the
        // listing shown.
        addSource(groupResourcesSource) { value = it }
    }

    /**
     * switchMap drops the previous listing's title and follows the new listing's title each time
     * the listing changes.
     */
    val titleState: LiveData<String> = filteredResources.switchMap { it.title }

    val subtitleState: LiveData<String> = filteredResources.switchMap { it.subtitle }


    // Emits the empty state of the current resources
    val emptyState = MediatorLiveData<Boolean>().apply {
        addSource(filteredResources.switchMap { it.isEmpty }) { value = it }
    }

    val loadingState: LiveData<Boolean> = filteredResources.switchMap { it.isLoading }

    // Flag indicating which dataset should be loaded:
    // true → resources inside a resource group
    // false → normal filtered resources
    init {
        // A missing flag means the normal filtered-resources mode.
        val isResourceGroupResources =
            savedStateHandle.get<Boolean>("argument_is_resource_group_resources") ?: false
        val selection = savedStateHandle.get<String>(KEY_SAVED_STATE_SELECTED_RESOURCE_FILTER)
        val resourceGroupId = savedStateHandle.get<String>("argument_resource_group_id")
        // In group mode the group id must be present, because the !! throws a NullPointerException
        // when it is missing.
        if (!isResourceGroupResources)
        {
            // valueOf throws IllegalArgumentException if the saved name matches no constant; a
            // missing name falls back to ALLMYPASSWORD.
            val currentFilter: ResourceFilter = selection?.let { ResourceFilter.valueOf(it) } ?: ResourceFilter.ALLMYPASSWORD
            // indexOf gives -1 when the filter is not among the visible tabs, such as a saved SSH
            // filter with auto-logon off. currentFilter() then falls back to ALLMYPASSWORD.
            selectedFilterIndex.value = resourceFilters.indexOf(currentFilter)
            filterIndexSource.value = selectedFilterIndex.value
        }
        else
            groupResourcesSource.value = repository.fetchResources(resourceGroupId = resourceGroupId!!)
    }

    override fun onCleared() {
        // viewModelScope is cancelled once the ViewModel is cleared. NonCancellable replaces the
        // parent job so this clean-up still runs on IO.
        viewModelScope.launch(NonCancellable + Dispatchers.IO) {
            if (offlineModeDelegate.offlineMode)
                // In group mode selectedFilterIndex stays -1, so the ALLMYPASSWORD id is used
                // here.
                repository.removeOfflineData(filterId = currentFilter().id)
        }
        super.onCleared()
    }

    /**
     * getOrNull covers both the initial -1 and any index beyond the list.
     */
    fun currentFilter(): ResourceFilter = resourceFilters.getOrNull(selectedFilterIndex.value) ?: ResourceFilter.ALLMYPASSWORD

    // ── What the list screen reads ──────────────────────────────────────────

    private val groupId: String? = savedStateHandle.get<String>("argument_resource_group_id")

    /** The filters the picker offers. */
    val filterList: LiveData<List<ResourceFilter>> = MutableLiveData(resourceFilters)

    /** The filter shown. */
    val filter: ResourceFilter get() = currentFilter()

    /** The in-memory cache the list pages from. */
    val database: AppInMemoryDatabase get() = inMemoryDatabase

    /** The shown listing's pages and load states as they stand when read, while the list observes the listing (the pull and the footer's retry read it). */
    val pagingStatus: LiveData<PagingState<ResourceMeta>>
        get() = MutableLiveData<PagingState<ResourceMeta>>().apply { filteredResources.value?.let { value = it.pagingState } }

    val resourceList: LiveData<PagedList<ResourceMeta>> = filteredResources.switchMap { it.pagingState.pagedList }

    /** The load's state, of the first page and of the next ones: the footer counts a list that fits one page, and a failed first page shows its error. */
    val resourceStateFlow: LiveData<NetworkState?> = filteredResources.switchMap { listing ->
        MediatorLiveData<NetworkState?>().apply {
            addSource(listing.pagingState.refreshState) { value = it }
            addSource(listing.pagingState.networkState) { value = it }
        }
    }

    /** The offline switch: the stored one, then each change (the delegate's LiveData tells only of changes). */
    val offlineModeFlow: Flow<Boolean?> = offlineModeDelegate.offlineModeLiveData.asFlow().onStart { emit(offlineModeDelegate.settingsPreferences.offlineMode) }

    /** Shows the filter at [position] of [filterList]; a group list reloads its group. */
    fun updateFilter(position: Int) {
        if (groupId != null) {
            groupResourcesSource.value = repository.fetchResources(resourceGroupId = groupId)
            return
        }
        selectedFilterIndex.value = position
        savedStateHandle[KEY_SAVED_STATE_SELECTED_RESOURCE_FILTER] = resourceFilters.getOrNull(position)?.name
        filterIndexSource.value = position
    }

    fun updateFilter(filter: ResourceFilter) = updateFilter(resourceFilters.indexOf(filter).coerceAtLeast(0))
}
