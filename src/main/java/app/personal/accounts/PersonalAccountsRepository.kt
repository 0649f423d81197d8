/*
 * Keeps one paged list of personal accounts per repository instance. The first loadAccounts call
 * builds a PersonalAccountsBoundaryCallback and a LiveData paged list over an in-memory DAO data
 * source, then wraps both in a PagingState. Later calls push the new query, category and offline
 * mode into the existing callback, call its cancelLoad, and return the same PagingState.
 * categoryId must be set before loadAccounts is called.
 */
package app.personal.accounts

import androidx.paging.toLiveData
import app.api.PersonalApi
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.preferences.PersonalPreferences
import java.util.concurrent.atomic.AtomicBoolean
import offline.OfflineModeDelegate
import app.paging.PagingBoundaryCallback
import scope.AppCoroutineScope
import app.util2.PagingState
import app.util2.ProductVersionCompat

internal class PersonalAccountsRepository(
    private val personalService: PersonalApi,
    private val personalPreferences: PersonalPreferences,
    private val database: AppDatabase,
    private val inMemoryDatabase: AppInMemoryDatabase,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val productVersionCompat: ProductVersionCompat,
    private val sortFieldKey: String,
    private val isAdvancedSearch: Boolean,
    private val coroutineScope: AppCoroutineScope
) {
    /**
     * compareAndSet lets exactly one call take the creation branch, even when calls race.
     */
    private val isDataSourceCreated = AtomicBoolean(false)
    /**
     * Only read in the reuse branch, which runs after the first call has assigned it.
     */
    private lateinit var accountsBoundaryCallback: PersonalAccountsBoundaryCallback
    lateinit var pagingData: PagingState<PersonalAccountDetails>
        private set

    var categoryId: String = ""

    fun loadAccounts(searchQuery: String?): PagingState<PersonalAccountDetails> {
        // Read on every call, so a reused callback picks up a change of offline mode.
        val offlineMode = offlineModeDelegate.offlineMode

        // The default categoryId is empty, so calling before setting it throws
        // IllegalArgumentException.
        require(categoryId.isNotEmpty()) { "categoryId cannot be empty" }

        // The table chosen here must agree with the one the callback writes to and counts.
        val dataSourceFactory = if (!isAdvancedSearch) {
            inMemoryDatabase.syncDao.getMemoryAccountsDataSource()
        } else {
            inMemoryDatabase.syncDao.getAdvancedSearchMemoryAccountsDataSource()
        }

        if (isDataSourceCreated.compareAndSet(false, true)) {
            accountsBoundaryCallback = PersonalAccountsBoundaryCallback(
                searchQuery, categoryId, sortFieldKey, isAdvancedSearch, personalService, personalPreferences,
                database, inMemoryDatabase, offlineMode, productVersionCompat.supportsAdvancedSearch(), coroutineScope
            )

            val pagedList = dataSourceFactory.toLiveData(
                PagingBoundaryCallback.PAGE_CONFIG,
                boundaryCallback = accountsBoundaryCallback
            )

            // Both callbacks call sourceRefresh on this same PagingState. Reading pagingData
            // inside the lambdas defers the access until they run, after this assignment has
            // finished.
            pagingData = PagingState(
                pagedList,
                accountsBoundaryCallback.endState,
                accountsBoundaryCallback.frontState,
                { this.pagingData.sourceRefresh() },
                { this.pagingData.sourceRefresh() },
                null,
                accountsBoundaryCallback.runningFlag
            )

            return pagingData
        } else {
            // Reuse the existing callback with the new query and reload
            accountsBoundaryCallback.searchQuery = searchQuery
            accountsBoundaryCallback.categoryId = this.categoryId
            accountsBoundaryCallback.offlineMode = offlineMode

            // The PagingState is not rebuilt. cancelLoad recounts the stored rows and reposts the
            // front and end states for the new settings.
            accountsBoundaryCallback.cancelLoad()

            return pagingData
        }
    }
}
