/*
 * Feeds a paged list of resources by loading each page either from the offline database or from
 * the resource API, then copying it into the in-memory database, where the list reads it. The
 * listing type is chosen in the same order everywhere: a resource filter first, then a resource
 * group, otherwise an advanced search. That choice picks the count and page queries, the request
 * body, and which mapper table holds the page's resourceIds. fetchPage saves the resources and
 * their mappers together and posts success or failure to frontState for the first page, or to
 * endState for later ones. It marks the end once the total is reached; cancelLoad and onUpdate
 * clear the current mapper table and start again from offset 0.
 */
package app.resource.paging

import androidx.room.withTransaction
import androidx.sqlite.db.SimpleSQLiteQuery
import app.api.ResourceApi
import app.db.SearchQueryBuilder
import app.paging.PagingBoundaryCallback
import app.result.ApiError
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.core.model.InMemoryAdvancedSearchResourceMapper
import com.calvodex.pam360.core.model.InMemoryEnterpriseResourceMapper
import com.calvodex.pam360.core.model.InMemoryResourceGroupResourceMapper
import com.calvodex.pam360.core.model.InMemoryResourceMapper
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.data.model.ResourceMetaBody
import com.calvodex.pam360.data.model.AdvancedSearchFilter
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.data.util.GsonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps the listing target in mutable fields, so onUpdate can point the same instance at another
 * filter, group or search.
 */
class OfflineResourceBoundaryCallback(
   private var resourceFilter: ResourceFilter?,
   private var resourceGroupId: String?,
   private var advancedSearchFilter: AdvancedSearchFilter?,
   userId: String,
   private val orgId: String,
   private val resourceService: ResourceApi,
   private val inMemoryDatabase: AppInMemoryDatabase,
   private val database: AppDatabase,
   private var inMemoryEnabled: Boolean,
   private val gsonUtil: GsonUtil,
   coroutineScope: CoroutineScope
): PagingBoundaryCallback<ResourceMeta>(coroutineScope) {

    companion object {
        /**
         * Offset of the first page: a page loaded at this offset reports to frontState, and a page
         * at any other offset reports to endState.
         */
        const val INITIAL_OFFSET = 0
    }

    /**
     * Rows per page, used both as the SQL LIMIT for offline reads and as the page size sent in the
     * request body.
     */
    private val pageSize = 50


    override fun cancelLoad() {
        super.cancelLoad()
        // Only the mapper table of the current listing type is cleared, and resources already
        // saved stay in place. The clearing job replaces loadJob. The listing then loads again from
        // the top: removed rows make the list ask for it, and with none removed it is asked for here.
        loadJob = coroutineScope.launch {
            runningFlag.postValue(false)
            if (clearInMemoryMappers() == 0) {
                frontState.postValue(NetworkState.LOADING)
                fetchPage(INITIAL_OFFSET)
            }
        }
    }

    /** Retargets this listing (the filter, group or search, and whether it reads the offline data) and loads it again. */
    fun onUpdate(
        resourceFilter: ResourceFilter?,
        resourceGroupId: String?,
        advancedSearchFilter: AdvancedSearchFilter?,
        inMemoryEnabled: Boolean
    ) {
        // The fields are set before cancelLoad, so the mapper table it clears and the page it
        // fetches belong to the new listing type, not the previous one.
        this.resourceFilter = resourceFilter
        this.resourceGroupId = resourceGroupId
        this.advancedSearchFilter = advancedSearchFilter
        this.inMemoryEnabled = inMemoryEnabled
        runningFlag.postValue(false)
        cancelLoad()
    }

    /** The whole listing is loaded: boundary loads stop until the listing is retargeted. */
    private fun saveNoMoreDataState() {
        runningFlag.postValue(true)
    }

    // Removes the in-memory mappers of the current listing type
    private suspend fun clearInMemoryMappers(): Int {
        val resourceDao = inMemoryDatabase.getResourceDao()
        // Returns the number of deleted rows; cancelLoad fetches the first page itself only when
        // this is 0.
        return when {
            resourceFilter != null -> resourceDao.deleteEnterpriseResourceMappers()
            resourceGroupId != null -> resourceDao.deleteResourceGroupResourceMappers()
            else -> resourceDao.deleteAdvancedSearchResourceMappers()
        }
    }


    public override suspend fun fetchPage(page: Int) {

        // page is a row offset, not a page number: it goes straight into SQL OFFSET and the
        // request body, so the rows after the first 50 are asked for with 50.
        val offset = page

        when(inMemoryEnabled) {

            true -> {
                // Offline path: reads the page from the persistent offline tables, with the full
                // match count returned as totalResults.
                when(val result = queryResourceMetas(offset)) {

                    is SuccessResult -> {

                        val resourceMetas = result.data as List<ResourceMeta>
                        val resourceMappers = toInMemoryMappers(resourceMetas)
                        // The state below is posted only after this transaction has stored both
                        // the resources and their mappers.
                        saveResourceMappers(resourceMetas, resourceMappers)

                        when(offset) {
                            INITIAL_OFFSET -> frontState.postValue(NetworkState.SUCCESS)
                            else -> endState.postValue(NetworkState.SUCCESS)
                        }

                        // Ends loading when this page reaches the total: for example, 30 rows at
                        // offset 100 with 130 matches gives 130. An empty listing, with 0 rows at
                        // offset 0 and 0 matches, also stops here.
                        if(resourceMetas.size + offset == result.totalResults)
                            saveNoMoreDataState()
                    }

                    else -> {
                        // Any non-success result from the offline read is reported as FAILED, with
                        // no message or code set here.
                        val errorState = NetworkState.FAILED
                        when(offset) {
                            INITIAL_OFFSET -> frontState.postValue(errorState)
                            else -> endState.postValue(errorState)
                        }
                    }
                }
            }

            false -> {
                // Online path: requests the page from the API with the same offset and pageSize.
                when (val response = requestResourcePage(offset)) {
                    is SuccessResult -> {
                        // A successful page drops any pending retry.
                        retryAction = null

                        val resourceMetas = response.data as List<ResourceMeta>

                        val resourceMappers = toInMemoryMappers(resourceMetas)

                        saveResourceMappers(resourceMetas, resourceMappers)

                        // This path tests page rather than offset; both hold the same value.
                        when (page) {
                            INITIAL_OFFSET ->  frontState.postValue(NetworkState.SUCCESS)
                            else -> endState.postValue(NetworkState.SUCCESS)
                        }

                        // Besides the exact-total check, an offset already at or past the total
                        // also ends loading, e.g. offset 150 when the server reports 140 results.
                        when(resourceMetas.size + offset == response.totalResults) {
                            true -> saveNoMoreDataState()
                            else -> if(offset >= response.totalResults)
                                saveNoMoreDataState()
                        }
                    }

                    is ApiError -> {
                        val errorState = NetworkState.FAILED
                        // API errors carry the server's message and code into the posted state;
                        // network failures below carry only a message, which is empty when none is
                        // given.
                        errorState.message = response.message
                        errorState.code = response.code

                        when(page) {
                            INITIAL_OFFSET -> frontState.postValue(errorState)
                            else -> endState.postValue(errorState)
                        }
                    }

                    is NetworkFailure -> {
                        val errorState = NetworkState.NETWORK_ERROR
                        errorState.message = response.message.orEmpty()

                        when(page) {
                            INITIAL_OFFSET -> frontState.postValue(errorState)
                            else -> endState.postValue(errorState)
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    override suspend fun fetchCount(): Int {
        // Counts the mapper rows of the current listing type in the in-memory database, a number
        // that grows with each saved page.
        val count = when {
            resourceFilter != null -> {
                inMemoryDatabase.getResourceDao().getEnterpriseResourceMappersCount()
            }

            resourceGroupId != null -> {
                inMemoryDatabase.getResourceDao().getResourceGroupResourceMappersCount()
            }
            else -> {
                inMemoryDatabase.getResourceDao().getAdvancedSearchResourceMappersCount()
            }
        }
        return count
    }

    private suspend fun queryResourceMetas(offset: Int): Result2<List<ResourceMeta>?> {

        // The total is counted with the same listing choice as the page query below. ALLMYPASSWORD
        // is tested before the general filter case, because it uses the saved-accounts count.
        val count = when {
            resourceFilter == ResourceFilter.ALLMYPASSWORD -> {
                database.getOfflineDao().getAllMySavedAccountsCount(orgId)
            }

            resourceFilter != null -> {
                database.getOfflineDao().getOfflineResourcesCountBasedonFilter(orgId, resourceFilter!!.filterName)
            }

            resourceGroupId != null -> {
                database.getOfflineDao().getOfflineResourcesCountBasedOnGroupId(orgId, resourceGroupId!!)
            }

            else -> {
                // Without a search filter, the value and column fall back to empty strings.
                // SearchQueryBuilder returns the selection text appended after FROM, with its
                // arguments bound separately.
                val searchValue = advancedSearchFilter?.searchValue ?: ""
                val searchColumn = advancedSearchFilter?.columnName ?: ""
                val (selection, args) = SearchQueryBuilder.build(orgId, searchValue, searchColumn)
                // Counts distinct IDs, so a resource the selection matches more than once is
                // counted once.
                val baseQuery = "SELECT COUNT (DISTINCT offline_resources.ID) FROM offline_resources\n" + selection
                val searchQuery = SimpleSQLiteQuery(baseQuery, args)
                database.getOfflineDao().getResourcesCountInSearchByOfflineQuery(searchQuery)
            }
        }

        val resourceMetas = mutableListOf<ResourceMeta>()

        val offlineResourceMetas = when {
            resourceFilter != null -> {
                when(resourceFilter==ResourceFilter.ALLMYPASSWORD) {
                    true ->  database.getOfflineDao().getAllMySavedAccounts(orgId, pageSize, offset)
                    else ->  database.getOfflineDao().getOfflineResouresBasedOnFilter(orgId, resourceFilter!!.filterName, pageSize, offset)
                }
            }
            resourceGroupId != null -> {
                database.getOfflineDao().getOfflineResourcesBasedOnGroupId(orgId, resourceGroupId!!, pageSize, offset)
            }
            else -> {
                val searchValue = advancedSearchFilter?.searchValue ?: ""
                val searchColumn = advancedSearchFilter?.columnName ?: ""
                val (selection, args) = SearchQueryBuilder.build(orgId, searchValue, searchColumn)
                // The subquery finds the matches as distinct IDs, and the outer select returns the
                // offline_resources rows for those IDs, so paging lines up with the distinct count
                // above.
                val baseQuery = "SELECT * FROM offline_resources\nWHERE offline_resources.ID IN\n(\nSELECT DISTINCT offline_resources.ID FROM offline_resources\n" + selection + "\n)\n"
                val queryBuilder = StringBuilder(baseQuery)
                // LIMIT and OFFSET are Ints from this class and are written into the SQL text;
                // only the search arguments are bound.
                queryBuilder.append("LIMIT $pageSize OFFSET $offset").append('\n')

                val searchQuery = SimpleSQLiteQuery(queryBuilder.toString(), args)
                val resourceMetas = database.getOfflineDao().getResourcesInSearchByOfflineQuery(searchQuery)
                resourceMetas
            }
        }
        // Each row is rebuilt as a ResourceMeta, with isFavourite looked up for its resourceId,
        // which is one extra query per row.
        if(resourceFilter==ResourceFilter.FAVOURITEPASSWORD)
        {
            offlineResourceMetas.forEach {
                resourceMetas.add(ResourceMeta(
                    isFavourite = database.getOfflineDao().isFavouritePassword(it.resourceId),
                    resourceDescription = it.resourceDescription,
                    resourceId = it.resourceId,
                    resourceName = it.resourceName,
                    resourceType = it.resourceType
                ))
            }
        }
        else
        {
            offlineResourceMetas.forEach {
                resourceMetas.add(ResourceMeta(
                    isFavourite = database.getOfflineDao().isFavouritePassword(it.resourceId),
                    resourceDescription = it.resourceDescription,
                    resourceId = it.resourceId,
                    resourceName = it.resourceName,
                    resourceType = it.resourceType
                ))
            }
        }

        // The count, not the page size, goes back as the total that fetchPage compares against.
        return SuccessResult(resourceMetas, count)
    }

    private suspend fun requestResourcePage(offset: Int): Result2<List<ResourceMeta>> {

        // Builds the request body by listing type; the search case sends the ALLMYPASSWORD filter
        // name with the search column, value and type, and needs advancedSearchFilter to be set.
        val requestBody = when {

           resourceFilter != null -> ResourceMetaBody(offset, pageSize, filterName = resourceFilter!!.filterName)

           resourceGroupId != null -> ResourceMetaBody(offset, pageSize,
               groupId = resourceGroupId)

           else -> {
               ResourceMetaBody(offset, pageSize, filterName = ResourceFilter.ALLMYPASSWORD.filterName,
                   searchColumn = advancedSearchFilter!!.columnName,
                   searchValue = advancedSearchFilter!!.searchValue,
                   searchType = advancedSearchFilter!!.searchType)
           }
        }

        // The body is serialized to a JSON string before the call.
        val requestBodyStr = gsonUtil.toRequestJson(requestBody)

        // Filter and search listings use GET_RESOURCES; only a listing with neither, the group
        // listing, uses GET_GROUPRESOURCES.
        val endpointKey = when {
            resourceFilter != null || advancedSearchFilter != null -> "GET_RESOURCES"
            else -> "GET_GROUPRESOURCES"
        }

        return resourceService.getResources(endpointKey, requestBodyStr)
    }

    private suspend fun saveResourceMappers(resources: List<ResourceMeta>, mappers:List<InMemoryResourceMapper>) = inMemoryDatabase.withTransaction {

        // The resources are saved first, and the mappers then refer to them by resourceId, in one
        // transaction: the list never reads the resources without the listing's mappers.
        inMemoryDatabase.getResourceDao().saveResources(resources)

        // Each cast holds because toInMemoryMappers chose the mapper class by the same order of
        // checks.
        when {
            resourceFilter != null -> inMemoryDatabase.getResourceDao().saveEnterpriseResourceMappers(mappers.map { it as InMemoryEnterpriseResourceMapper })
            resourceGroupId != null -> inMemoryDatabase.getResourceDao().saveResourceGroupResourceMappers(mappers.map { it as InMemoryResourceGroupResourceMapper })
            else -> inMemoryDatabase.getResourceDao().saveAdvancedSearchResourceMappers(mappers.map { it as InMemoryAdvancedSearchResourceMapper })
        }
    }

    /**
     * Builds one mapper per resource, holding only its resourceId, of the class that matches the
     * current listing type.
     */
    private fun toInMemoryMappers(networks: List<ResourceMeta>): List<InMemoryResourceMapper> =
        networks.map {
            when {
                resourceFilter != null -> InMemoryEnterpriseResourceMapper(it.resourceId)
                resourceGroupId != null -> InMemoryResourceGroupResourceMapper(it.resourceId)
                else -> InMemoryAdvancedSearchResourceMapper(it.resourceId)
            }
        }

}
