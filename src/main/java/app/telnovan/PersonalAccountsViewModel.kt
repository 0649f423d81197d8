package app.telnovan

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.switchMap
import app.api.PersonalApi
import app.util2.ProductVersionCompat
import app.util2.encodeUrlComponent
import offline.OfflineModeDelegate
import app.personal.categories.PersonalCategoriesViewModel
import app.repository.AccountsRepositoryFactory
import app.repository.CategoriesRepositoryFactory
import app.result.Result2
import app.result.SuccessResult
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.data.model.TelnoVanFieldsResponse
import com.calvodex.pam360.preferences.PersonalPreferences
import org.json.JSONObject
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import app.personal.accounts.PersonalAccountsRepository
import app.result.ApiError
import app.result.NetworkFailure
import app.util2.PagingState
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.util.NetworkState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * ViewModel for personal accounts and personal category fields.
 */
class PersonalAccountsViewModel constructor(
    val context: Context,
    private val accountsRepositoryFactory: AccountsRepositoryFactory,
    private val personalService: PersonalApi,
    private val personalPreferences: PersonalPreferences,
    private val inMemoryDatabase: AppInMemoryDatabase,
    private val productVersionCompat: ProductVersionCompat,
    private val appDatabase: AppDatabase,
    categoriesRepositoryFactory: CategoriesRepositoryFactory,
    offlineModeDelegate: OfflineModeDelegate
) : PersonalCategoriesViewModel(categoriesRepositoryFactory, appDatabase, offlineModeDelegate) {

	/**
	 * Unlike the sources below, this one starts with a value set, so an observer attached to it
	 * gets null right away instead of waiting for the first post.
	 */
	private val accountsSource = MutableLiveData<Any?>(null)

	/** The listing that the mapped sources below follow; nothing posts one. */
	private val offlineModeDelegateSource = MutableLiveData<AccountsListing>()

	private val favouritesSource = MutableLiveData<Any?>()
	private val categoriesSource = MutableLiveData<Any?>()
	private val searchSource = MutableLiveData<Any?>()

	private val selectedAccountSource = MutableLiveData<Any?>()

	private val selectedObserver = Observer<Any?> {
		selectedAccountSource.value = it
	}

	private val accountsObserver = Observer<Any?> {
	    accountsSource.value = it
    }

	private val categoriesObserver = Observer<Any?> {
        categoriesSource.value = it
    }

	private val favouritesObserver = Observer<Any?> {
        favouritesSource.value = it
    }

	private val accountsMapped = offlineModeDelegateSource.switchMap { it.accounts }

	private val categoriesMapped = offlineModeDelegateSource.switchMap { it.categories }

	private val favouritesMapped = offlineModeDelegateSource.switchMap { it.favourites }

	private val searchMapped = offlineModeDelegateSource.switchMap { it.searchResults }

	/**
	 * The mediator is built on first access only, and then re-emits every value posted to
	 * accountsSource.
	 */
	private val lazyLoader: Lazy<MediatorLiveData<Any?>> =
        lazy {
			MediatorLiveData<Any?>().apply {
				addSource(accountsSource) { accounts ->
                    value = accounts
                }
			}
		}

	private val refreshSource = MutableLiveData<AccountsListing>()
	private val refreshAccounts = refreshSource.switchMap { it.accounts }

	private val refreshCategories = refreshSource.switchMap { it.categories }

	private val refreshFavourites = refreshSource.switchMap { it.favourites }

	/**
	 * Emits nothing until an AccountsListing is posted to refreshSource; after that it forwards
	 * the results of each listing.
	 */
	val results = refreshSource.switchMap { it.results }.let { resultsMapped ->
		MediatorLiveData<Any?>().apply {
			addSource(resultsMapped) {
			    value = it
	        }
		}
	}

	init {
	    // these observers stay registered until onCleared
		accountsMapped.observeForever(selectedObserver)
		categoriesMapped.observeForever(accountsObserver)
		favouritesSource.observeForever(categoriesObserver)
        accountsSource.observeForever(favouritesObserver)
	}

	/**
	 * Observers added with observeForever are not bound to any lifecycle. Each one must be removed
	 * here with the same instance passed in init, or it keeps receiving values after the ViewModel
	 * is gone.
	 */
	override fun onCleared() {
		super.onCleared()
		accountsMapped.removeObserver(selectedObserver)
        categoriesMapped.removeObserver(accountsObserver)
        favouritesSource.removeObserver(categoriesObserver)
        accountsSource.removeObserver(favouritesObserver)
	}

	/*
	 * The personal search page: the categories to pick from, the picked one, the query that
	 * the search field writes, and the accounts of the picked category that match it.
	 */
	val pagedList get() = categoryLiveData
	val selectedCategory = MutableLiveData<TelnoVanDetails>()
	val queryValue = MutableLiveData<String>()

	/** The query under the type that the page's getter declares; the search field writes into it. */
	@Suppress("UNCHECKED_CAST")
	val pagingLive get() = queryValue as MutableLiveData<PagedList<TelnoVanDetails>>
	val sessionState = MutableLiveData(personalPreferences.isPassphraseValidatedForThisSession)
	val searchResults = MutableLiveData<PagingState<PersonalAccountDetails>>()
	val accountListPagingState get() = searchResults
	val accounts = searchResults.switchMap { it.pagedList }
	/** The results' load state; the favourite step's failures are posted here too. */
	val networkState = MediatorLiveData<NetworkState?>().also { state ->
		var source: androidx.lifecycle.LiveData<NetworkState?>? = null
		state.addSource(searchResults) { results ->
			source?.let(state::removeSource)
			source = results.networkState.also { state.addSource(it) { value -> state.value = value } }
		}
	}
	val refreshState = searchResults.switchMap { it.refreshState }
	val errorState = refreshState.map { it?.takeIf { state -> state == NetworkState.FAILED || state == NetworkState.NETWORK_ERROR } }
	val messageState = refreshState.map { it == NetworkState.EMPTY }
	val offlineModeChanged get() = offlineModeDelegate.offlineModeLiveData
	val settingsHolder get() = offlineModeDelegate

	/*
	 * The category sheet: the categories, the picked one, and the categories' load.
	 */
	val categoryDetails get() = selectedCategory
	val filterFields get() = categoryLiveData
	val filterNetworkState = titleLiveData.map { it ?: NetworkState.NOTHING }
	val isFilterLoading = stateLiveData.switchMap { it.refreshState }.map { it == NetworkState.LOADING }
	val isFilterEmpty get() = emptyStateLiveData

	/** The service, the passphrase's store, the server's rules and the context under the names that the favourite step reads. */
	val personalApi get() = personalService
	val preferences get() = personalPreferences
	val navigationPolicy get() = productVersionCompat
	val appContext get() = context

	private val searchRepository by lazy {
		PersonalAccountsRepository(
			personalService, personalPreferences, appDatabase, inMemoryDatabase, offlineModeDelegate, productVersionCompat,
			"ACCOUNTNAME", true, viewModelScope + Dispatchers.IO
		)
	}

	/** Searches the picked category again for the current query. */
	fun loadSelectedCategoryDetails() {
		val query = queryValue.value ?: return
		searchResults.value = loadAccounts(query, selectedCategory.value ?: return)
	}

	fun loadAccounts(query: String, categoryDetails: TelnoVanDetails?): PagingState<PersonalAccountDetails> {
		searchRepository.categoryId = categoryDetails?.id ?: ""
		searchResults.value?.hasReachedEnd?.value = false
		// The last search's rows go, so the list loads again for this query and category; with no rows
		// to remove the list hears of no change, so its source is read again here.
		return searchRepository.loadAccounts(query).also { state ->
			viewModelScope.launch(Dispatchers.IO) {
				val dao = inMemoryDatabase.getSyncDao()
				val had = dao.getMemoryAccountsCount() + dao.getSearchResultAdvancedSearchMemoryAccountsCount()
				dao.deleteAll()
				if (had == 0) kotlinx.coroutines.withContext(Dispatchers.Main) { state.sourceRefresh() }
			}
		}
	}

	fun refresh() {
		searchResults.value?.refresh?.invoke()
	}

	/** Marks or unmarks a found account as favourite on the server, then in the results: PassphraseSyncLambda's modes 0 and 1. */
	fun updateFavourite(accountId: String, favourite: Boolean) {
		val categoryId = selectedCategory.value?.id ?: return
		viewModelScope.launch(Dispatchers.IO, block = PassphraseSyncLambda(this, categoryId, accountId, if (favourite) 0 else 1))
	}

	/** The result's favourite mark, as the favourite step sets it (account, flag, category). */
	suspend fun updateFieldFavourite(accountId: String, favourite: Boolean, categoryId: String) =
		markAccountFavourite(accountId, favourite, categoryId)

	suspend fun fetchTelnoVanFields(category: TelnoVanDetails) : Result2<TelnoVanFieldsResponse> {
		// Offline mode reads the category and its fields from the local database and always wraps
		// them as a success. Online mode asks the server, passing the passphrase through
		// encodeUrlComponent together with the product version.
		return if (offlineModeDelegate.settingsPreferences.offlineMode) {
			val cat = appDatabase.getOfflineDao().telnoVan(category.id)
			val fields = appDatabase.getOfflineDao().telnoVanFields(category.id)
			val catFields = TelnoVanFieldsResponse.TelnoVanCustomFieldList(fields)
			val catFieldsResponse = TelnoVanFieldsResponse(catFields, cat)
			SuccessResult(catFieldsResponse)
		} else {
			personalService.getTelnoVanFields(
				encodeUrlComponent(
					personalPreferences.personalPassphrase,
					productVersionCompat.getVersion()
				), category.id
			)
		}
	}

	suspend fun markAccountFavourite(rid: String, isFav: Boolean, uid: String) {
		// An unknown rid changes nothing and returns quietly.
		val account = inMemoryDatabase.getInMemoryDao().getAccount(rid) ?: return
		val json = JSONObject(account.raw)
		// The raw JSON keeps the flag as the text "true" or "false", while the typed field gets
		// the Boolean. Both are set here so they stay in step.
		json.put("IS_FAVOURITE", isFav.toString())
		val updatedJson = json.toString()
		// The uid comes from the caller, not from the stored row; every other field is copied from
		// the existing account.
		val updatedAcc = AdvancedSearchPersonalAccountDetails(uid, account.id, isFav, account.tags, updatedJson, account.sortField)
		inMemoryDatabase.getInMemoryDao().addAccount(updatedAcc)
	}
}
