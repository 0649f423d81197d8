/*
 * Runs the personal advanced search: categories load through the inherited
 * PersonalCategoriesViewModel, and account searches run when the query changes or the selected
 * category changes. Each repository result is split by map into its paged list, refresh state,
 * emptiness and network state. The init blocks attach forever-observers that copy these into the
 * loading signal fields and start searches, so every field an init block reads is declared above
 * it. Offline mode skips category fetching and turns searches into a reported network error.
 */
package com.calvodex.pam360.ui.advanceSearch.personal

import accounts.AccountsRepositoryFactory
import accounts.AccountsSearchResult
import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import categories.CategoriesRepositoryFactory
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.model.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.ui.personal.categories.PersonalCategoriesViewModel
import com.calvodex.pam360.util.NetworkState
import app.util2.ProductVersionCompat
import offline.OfflineModeDelegateImpl
import org.json.JSONObject
import app.api.PersonalApi as PersonalService

class PersonalAdvancedSearchViewModel(
    private val context: Context,
    private val accountsRepositoryFactory: AccountsRepositoryFactory,
    private val personalService: PersonalService,
    private val personalPreferences: PersonalPreferences,
    private val inMemoryDatabase: AppInMemoryDatabase,
    private val productVersionCompat: ProductVersionCompat,
    categoriesRepositoryFactory: CategoriesRepositoryFactory,
    appDatabase: AppDatabase,
    offlineModeDelegate: OfflineModeDelegateImpl
) : PersonalCategoriesViewModel(categoriesRepositoryFactory, appDatabase, offlineModeDelegate) {

    /**
     * Starts holding null, so its observer fires once on registration; with no search text yet,
     * that call does nothing.
     */
    val selectedCategory = MutableLiveData<TelnoVanDetails?>(null)

    val searchText = MutableLiveData<String>()

    /**
     * Signal fields typed Any that carry the latest network state or list. They are set on each
     * change and are not interpreted here.
     */
    val categoriesLoadingStarted = MutableLiveData<Any>()
    val categoriesLoadingEnded = MutableLiveData<Any>()
    val accountsLoadingEnded = MutableLiveData<Any>()

    init {
        categoriesResult.map { it.networkState }.observeForever(Observer { state ->
            categoriesLoadingStarted.value = state
        })
    }

    /**
     * Besides exposing the paged list, every new list is copied into categoriesLoadingEnded.
     */
    val categories = categoriesResult.map { it.pagedList }.also {
        it.observeForever(Observer { list -> categoriesLoadingEnded.value = list })
    }

    val categoryRefreshState = categoriesResult.map { it.refreshState }

    val isCategoriesEmpty = categoriesResult.map { it.isEmpty }

    /**
     * Created only on the first non-blank online search.
     */
    private val accountsRepository by lazy { accountsRepositoryFactory.create() }

    val searchResult = MutableLiveData<AccountsSearchResult>()

    val accounts = searchResult.map { it.pagedList }

    val accountsRefreshState = searchResult.map { it.refreshState }

    val isAccountsEmpty = searchResult.map { it.isEmpty }

    val searchNetworkState: MediatorLiveData<NetworkState>

    /**
     * searchNetworkState is assigned before the observers that call search, because search writes
     * to it.
     */
    init {
        val networkState = searchResult.map { it.networkState }
        networkState.observeForever(Observer { state -> accountsLoadingEnded.value = state })
        searchNetworkState = MediatorLiveData<NetworkState>().apply {
            // The mediator carries the repository's states plus the error posted directly by
            // search while offline.
            addSource(networkState) { value = it }
        }
        fetchCategories()
        // searchText has no value yet, so this observer first runs when text is set.
        searchText.observeForever(Observer { search(it) })
        selectedCategory.observeForever(Observer { searchText.value?.let { query -> search(query) } })
    }

    override fun fetchCategories() {
        if (!isOfflineModeEnabled()) super.fetchCategories()
    }

    /**
     * Rewrites the stored account row with the new favourite flag in both its column and its raw
     * JSON. The row keeps its own category id.
     */
    suspend fun updateFavouriteStatus(accountId: String, isFavorite: Boolean) {
        inMemoryDatabase.advancedSearchAccountDao().getAdvancedSearchPersonalAccountDetails(accountId).apply {
            // The flag goes into the JSON as a string. For example, true is stored as
            // "IS_FAVOURITE":"true", while the column gets the Boolean.
            val updatedRaw = JSONObject(raw).apply {
                put("IS_FAVOURITE", isFavorite.toString())
            }.toString()
            AdvancedSearchPersonalAccountDetails(
                categoryId,
                id,
                isFavorite,
                tags,
                updatedRaw,
                sortField
            ).run {
                inMemoryDatabase.advancedSearchAccountDao().replaceAdvancedSearchAccount(this)
            }
        }
    }

    fun search(searchQuery: String) {
        when (isOfflineModeEnabled()) {
            // Searching needs the server; report it as unavailable while offline
            true -> searchNetworkState.postValue(NetworkState.NETWORK_ERROR.apply { code = 503 })
            else -> {
                // A blank query such as "  " starts no search and leaves the previous result in
                // place.
                if (!searchQuery.isBlank()) {
                    // postValue lets search be called from any thread; each search replaces the
                    // whole result, and every map above re-derives from it.
                    searchResult.postValue(accountsRepository.search(searchQuery))
                }
            }
        }
    }

}
