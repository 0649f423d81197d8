package app.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.api.ResourceApi
import app.paging.PagingBoundaryCallback
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import app.util2.PagingState
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.data.model.ResourceDetail
import com.calvodex.pam360.data.model.ResourceDetailBody
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.util.ResourceFilter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Makes the accounts list's repository for one view model's scope. */
class AccountsRepositoryFactory @Inject constructor(
    private val resourceService: ResourceApi,
    private val inMemoryDatabase: AppInMemoryDatabase,
    private val gsonUtil: GsonUtil
) {
    /** With [appDatabase], the accounts are read from the device while [offlineMode] says so. */
    fun create(totalAccountsCount: Int, scope: CoroutineScope, appDatabase: AppDatabase? = null, offlineMode: () -> Boolean = { false }) =
        AccountsRepository(resourceService, inMemoryDatabase, gsonUtil, totalAccountsCount, scope, appDatabase, offlineMode)
}

/**
 * The accounts of one resource, paged from the in-memory account metas; the server's list of them is
 * fetched into that table when the list finds it empty or is refreshed (a search too), and [terminate]
 * empties it again. The same reply carries the resource's details, or its failure, for the details sheet.
 */
class AccountsRepository(
    private val resourceService: ResourceApi,
    private val inMemoryDatabase: AppInMemoryDatabase,
    private val gsonUtil: GsonUtil,
    private val totalAccountsCount: Int,
    private val scope: CoroutineScope,
    private val appDatabase: AppDatabase? = null,
    private val offlineMode: () -> Boolean = { false }
) {
    val resourceDetails = MutableLiveData<ResourceDetail>()
    val resourceDetailsError = MutableLiveData<NetworkState>()

    /** The accounts, or with [query] those whose name holds it (a search reads what is fetched). */
    fun getPaging(resourceId: String, resourceFilter: ResourceFilter, query: String? = null): PagingState<AccountMeta> {
        val callback = AccountsBoundaryCallback(resourceId, resourceFilter)
        val dao = inMemoryDatabase.getInMemoryDao()
        val config = PagedList.Config.Builder().setPageSize(100).build()
        return PagingState(
            if (query == null) dao.getAccounts().toLiveData(config, boundaryCallback = callback) else dao.searchAccounts(query).toLiveData(config),
            callback.endState,
            callback.frontState,
            { scope.launch { dao.deleteAll(); callback.fetchPage(0) } },
            { callback.retryAction?.invoke() },
            null,
            callback.runningFlag
        )
    }

    suspend fun terminate() = inMemoryDatabase.getInMemoryDao().deleteAll()

    private inner class AccountsBoundaryCallback(val resourceId: String, val resourceFilter: ResourceFilter) :
        PagingBoundaryCallback<AccountMeta>(scope) {

        override suspend fun fetchCount(): Int = 0

        /** The server gives the whole list at once, so only the first page asks for it. */
        override suspend fun fetchPage(page: Int) {
            // Offline, the resource's accounts kept on the device are listed, as the resource list reads its own.
            if (appDatabase != null && offlineMode()) {
                inMemoryDatabase.getInMemoryDao().insertAccounts(appDatabase.getOfflineDao().getOfflineResourceAccounts(resourceId))
                runningFlag.postValue(true)
                frontState.postValue(NetworkState.SUCCESS)
                return
            }
            val body = gsonUtil.toJson(ResourceDetailBody(resourceId, resourceFilter.filterName, 0, maxOf(totalAccountsCount, 1000)))
            val state = when (val result = resourceService.getResourceAccountList(body)) {
                is SuccessResult -> {
                    inMemoryDatabase.getInMemoryDao().insertAccounts(result.data.accounts)
                    resourceDetails.postValue(result.data)
                    runningFlag.postValue(true)
                    NetworkState.SUCCESS
                }
                is ApiError -> NetworkState.FAILED.apply { code = result.code; message = result.message }
                is NetworkFailure -> NetworkState.NETWORK_ERROR.apply { message = result.message.orEmpty() }
                else -> NetworkState.FAILED
            }
            if (state != NetworkState.SUCCESS) resourceDetailsError.postValue(state)
            frontState.postValue(state)
        }
    }
}
