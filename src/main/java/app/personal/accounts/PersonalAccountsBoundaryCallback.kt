/*
 * Loads personal accounts for a paged list, one page at a time. The base class calls fetchPage
 * with an offset. The page comes from PersonalApi, or from the offline DAO in offline mode. Each
 * JSON row becomes a PersonalAccountDetails and is written to an in-memory table, either the
 * normal one or the advanced-search one. Progress is posted to frontState for the first page and
 * endState for later pages. searchQuery, categoryId and offlineMode are mutable so the owner can
 * retarget the callback and then call cancelLoad to recount what is stored.
 */
package app.personal.accounts

import app.api.PersonalApi
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanAccountsResponse
import com.calvodex.pam360.preferences.PersonalPreferences
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.paging.PagingBoundaryCallback
import app.result.ApiError
import app.result.Result2 as ApiResult
import app.result.NetworkFailure
import app.result.SuccessResult
import scope.AppCoroutineScope
import app.util2.encodeUrlComponent

internal class PersonalAccountsBoundaryCallback(
    var searchQuery: String?,
    var categoryId: String,
    private val sortFieldKey: String,
    private val isAdvancedSearch: Boolean,
    private val personalService: PersonalApi,
    private val personalPreferences: PersonalPreferences,
    private val database: AppDatabase,
    private val inMemoryDatabase: AppInMemoryDatabase,
    var offlineMode: Boolean,
    private val supportsAdvancedSearch: Boolean,
    coroutineScope: AppCoroutineScope
) : PagingBoundaryCallback<PersonalAccountDetails>(coroutineScope) {

    /**
     * Sent as the limit for every request. The offline branch does not pass it to the DAO.
     */
    private val pageSize = 50

    override suspend fun fetchPage(offset: Int) {
        val apiResult = fetchAccountsPage(offset, pageSize)
        when (apiResult) {
            is SuccessResult<*> -> {
                val result = parseAccounts(apiResult)
                saveAccounts(result)
                // Offset 0 is the first page, so its result goes to frontState (EMPTY when it found
                // nothing); later pages report through endState.
                if (offset == 0) {
                    frontState.postValue(if (result.isEmpty()) NetworkState.EMPTY else NetworkState.SUCCESS)
                } else {
                    endState.postValue(NetworkState.SUCCESS)
                }
                // The end is detected when offset plus fetched rows equals totalRows. For example,
                // offset 100 with 30 fetched and totalRows 130 gives 130 == 130, so runningFlag is
                // posted true.
                val responseCount = (apiResult.data as TelnoVanAccountsResponse).fetchedRows

                // All rows have been fetched: mark the end of the list as reached
                if (offset + responseCount == (apiResult.data as TelnoVanAccountsResponse).totalRows) {
                    runningFlag.postValue(true)
                    endState.postValue(NetworkState.SUCCESS)
                }
            }
            is ApiError -> {
                // An API error is reported as FAILED with the server's message and code, on
                // whichever state matches the page position.
                val state = NetworkState.FAILED
                state.message = apiResult.message
                state.code = apiResult.code
                if (offset == 0) frontState.postValue(state) else endState.postValue(state)
            }
            is NetworkFailure -> {
                // A transport failure is reported as NETWORK_ERROR, with the same front/end split
                // as an API error.
                val state = NetworkState.NETWORK_ERROR
                state.message = apiResult.message
                state.code = apiResult.code
                if (offset == 0) frontState.postValue(state) else endState.postValue(state)
            }
            else -> Unit
        }
    }

    /**
     * Each JSON object keeps its full text as raw and the value under sortFieldKey as the sort
     * field. It is tagged with the current categoryId. org.json getString and getBoolean throw if
     * a key is missing.
     */
    fun parseAccounts(apiResult: SuccessResult<*>): List<PersonalAccountDetails> {
        return (apiResult.data as TelnoVanAccountsResponse)
            .accounts.list.map {
                val json = it

                PersonalAccountDetails(
                    categoryId,
                    json.getString("ACCOUNTID"),
                    json.getBoolean("IS_FAVOURITE"),
                    json.getString("TAGS"),
                    json.toString(),
                    json.getString(sortFieldKey)
                )
            }
    }

    /**
     * The target table must match both the data source chosen by the repository and the table
     * counted by fetchCount; otherwise saved rows never show up in the list.
     */
    suspend fun saveAccounts(result: List<PersonalAccountDetails>) {
        if (!isAdvancedSearch) {
            inMemoryDatabase.syncDao.insertOrReplace(result)
        } else {
            val accounts = result.map {
                AdvancedSearchPersonalAccountDetails(
                    categoryId,
                    it.id,
                    it.isFavourite,
                    it.tags,
                    it.raw,
                    it.sortField
                )
            }
            inMemoryDatabase.syncDao.insertOrReplaceAdvancedSearch(accounts)
        }
    }

    suspend fun fetchAccountsPage(offset: Int, limit: Int): ApiResult<*> {
        return if (!offlineMode) {
            var type = "accounts"
            // Any non-null query switches the request type to search, even an empty string.
            if (searchQuery != null) {
                type = "search"
            }

            // The stored passphrase is encoded before the request, with supportsAdvancedSearch
            // passed into the encoding.
            val passPhrase = personalPreferences.personalPassphrase.encodeUrlComponent(supportsAdvancedSearch)

            personalService.getTelnoVanAccounts(
                passPhrase,
                categoryId,
                type,
                offset,
                limit,
                searchQuery
            )
        } else {
            // Offline: build the response from the locally stored accounts
            val offlineSource = database.offlineDao
            // A null query is passed to the DAO as an empty string.
            val query = searchQuery ?: ""
            val totalRows = offlineSource.getOfflineAccountCount(categoryId, query)
            val accounts = offlineSource.getOfflineAccounts(categoryId, query)

            // The offline response uses the stored count as totalRows and the number of returned
            // accounts as fetchedRows. With offset 0, a count of 20 and 20 accounts, fetchPage
            // sees 0 + 20 == 20 and marks the end.
            SuccessResult(
                TelnoVanAccountsResponse(
                    totalRows,
                    accounts.size,
                    TelnoVanAccountsResponse.AccountsList(accounts.map { JSONObject(it.raw.value ?: "") })
                )
            )
        }
    }

    /**
     * Counts rows in the same in-memory table that saveAccounts writes to.
     */
    override suspend fun fetchCount(): Int {
        return if (!isAdvancedSearch) {
            inMemoryDatabase.syncDao.getMemoryAccountsCount()
        } else {
            inMemoryDatabase.syncDao.getSearchResultAdvancedSearchMemoryAccountsCount()
        }
    }

    override fun cancelLoad() {
        super.cancelLoad()
        // After the base cancel, a new job recounts the stored rows and posts EMPTY for zero rows
        // or SUCCESS otherwise. It is kept in loadJob so a later cancel can stop it.
        loadJob = coroutineScope.launch {
            val countResult = fetchCount()
            frontState.postValue(if (countResult == 0) NetworkState.EMPTY else NetworkState.SUCCESS)
            endState.postValue(NetworkState.SUCCESS)
        }
    }
}
