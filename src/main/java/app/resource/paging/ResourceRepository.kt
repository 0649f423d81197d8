/*
 * Builds paged resource listings from the in-memory database, with a boundary callback that loads
 * more rows from the resource API. The first call creates the callback and a PagingState, which
 * every later call returns again. Later calls only pass the new filter, group or search to the
 * callback's onUpdate. The data source chosen on a call is therefore used only on that first call.
 * fetchResources and loadResources wrap this listing for a filter or group and for an enterprise
 * search.
 */
package app.resource.paging

import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.api.ResourceApi
import app.util2.PagingState
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.data.model.AdvancedSearchFilter
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import offline.OfflineModeDelegate
import kotlinx.coroutines.CoroutineScope

class ResourceRepository(
    private val resourceService: ResourceApi,
    private val loginPreferences: LoginPreferences,
    private val organizationPreferences: OrganizationPreferences,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val appDatabase: AppDatabase,
    private val appInMemoryDatabase: AppInMemoryDatabase,
    private val gsonUtil: GsonUtil,
    private val coroutineScope: CoroutineScope
) {

    /**
     * paging and resourcesBoundaryCallback are set together on the first getResourcesPagedList
     * call, and reading them earlier throws; initialized guards this.
     */
    private lateinit var paging: PagingState<ResourceMeta>
    private lateinit var resourcesBoundaryCallback: OfflineResourceBoundaryCallback
    private var initialized = false

    companion object {
        /**
         * Pages hold 100 rows, and the other PagedList settings keep their defaults.
         */
        private val PAGED_LIST_CONFIG = PagedList.Config.Builder().setPageSize(100).build()
    }

    fun getResourcesPagedList(
        resourceFilter: ResourceFilter? = null,
        resourceGroupId: String? = null,
        advancedSearchFilter: AdvancedSearchFilter? = null
    ): PagingState<ResourceMeta> {
        val settingsPreferences = offlineModeDelegate.settingsPreferences
        // The switch is read on each call, so a change affects the next call's search ordering and
        // the flag passed to onUpdate.
        val isOfflineModeEnabled = settingsPreferences.offlineMode

        // At least one criterion is needed, or require throws IllegalArgumentException. When
        // several are given, resourceFilter wins over resourceGroupId, which wins over the search.
        require(resourceFilter != null || resourceGroupId != null || advancedSearchFilter != null)

        val dataSourceFactory: DataSource.Factory<Int, ResourceMeta> = if (resourceFilter != null) {
            // Enterprise resources, ordered by name
            appInMemoryDatabase.getResourceDao().getEnterpriseResources()
        } else if (resourceGroupId != null) {
            // Resources of the resource group, ordered by name ignoring case
            appInMemoryDatabase.getResourceDao().getResourceGroupResources()
        } else {
            if (!isOfflineModeEnabled) {
                // Advanced search results, ordered by name ignoring case
                appInMemoryDatabase.getResourceDao().getAdvancedSearchResourcesSorted()
            } else {
                // Advanced search results without ordering
                appInMemoryDatabase.getResourceDao().getAdvancedSearchResources()
            }
        }

        if (!initialized) {

            initialized = true

            // The callback keeps the user and organisation ids read at creation, and later calls
            // do not refresh them.
            resourcesBoundaryCallback = OfflineResourceBoundaryCallback(
                resourceFilter = resourceFilter,
                resourceGroupId = resourceGroupId,
                advancedSearchFilter = advancedSearchFilter,
                userId = loginPreferences.userId,
                orgId = organizationPreferences.orgId,
                resourceService = resourceService,
                inMemoryDatabase = appInMemoryDatabase,
                database = appDatabase,
                inMemoryEnabled = isOfflineModeEnabled,
                gsonUtil = gsonUtil,
                coroutineScope = coroutineScope
            )

            paging = PagingState(
                dataSourceFactory.toLiveData(PAGED_LIST_CONFIG, boundaryCallback = resourcesBoundaryCallback),
                resourcesBoundaryCallback.endState,
                resourcesBoundaryCallback.frontState,
                { resourcesBoundaryCallback.cancelLoad() },
                { resourcesBoundaryCallback.retryAction?.invoke() },
                null,
                resourcesBoundaryCallback.runningFlag
            )
            // A group's listing starts from its own first page: the group rows in memory are the last group's.
            if (resourceGroupId != null) resourcesBoundaryCallback.cancelLoad()

        } else {
            // Later calls reuse the existing callback and LiveData, and pass the new criteria and
            // this call's offline flag.
            resourcesBoundaryCallback.onUpdate(
                resourceFilter = resourceFilter,
                resourceGroupId = resourceGroupId,
                advancedSearchFilter = advancedSearchFilter,
                inMemoryEnabled = isOfflineModeEnabled
            )
        }

        return paging
    }

    /** The stored settings, where the offline switch is kept. */
    val settingsPreferences get() = offlineModeDelegate.settingsPreferences

    /** Each change of the offline switch. */
    fun offlineModeChanges() = offlineModeDelegate.offlineModeLiveData

    /** The listing of [filter], or of the group [resourceGroupId]. */
    fun fetchResources(filter: ResourceFilter? = null, resourceGroupId: String? = null): ResourceListing =
        ResourceListing(getResourcesPagedList(resourceFilter = filter, resourceGroupId = resourceGroupId), filter?.filterName ?: resourceGroupId.orEmpty(), "")

    /** Forgets the listing kept in memory for offline use (the resources and their filter mappings). */
    suspend fun removeOfflineData(filterId: String) {
        // Both the enterprise and the group mappings are cleared in memory, and the persistent
        // database is not touched here.
        appInMemoryDatabase.getResourceDao().deleteEnterpriseResourceMappers()
        appInMemoryDatabase.getResourceDao().deleteResourceGroupResourceMappers()
    }

    /** An enterprise search's results for [filter] (its column and text). */
    fun loadResources(filter: AdvancedSearchFilter) = app.resource.Resource(getResourcesPagedList(advancedSearchFilter = filter))
}
