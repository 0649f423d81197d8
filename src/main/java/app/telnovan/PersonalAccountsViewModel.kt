package app.telnovan

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.j1_2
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

/**
 * ViewModel for personal accounts and personal category fields.
 */
class PersonalAccountsViewModel constructor(
    private val context: Context,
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

	private val accountsMapped = j1_2.b(offlineModeDelegateSource) { it.accounts }

	private val categoriesMapped = j1_2.b(offlineModeDelegateSource) { it.categories }

	private val favouritesMapped = j1_2.b(offlineModeDelegateSource) { it.favourites }

	private val searchMapped = j1_2.b(offlineModeDelegateSource) { it.searchResults }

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
	private val refreshAccounts = j1_2.b(refreshSource) { it.accounts }

	private val refreshCategories = j1_2.b(refreshSource) { it.categories }

	private val refreshFavourites = j1_2.b(refreshSource) { it.favourites }

	/**
	 * Emits nothing until an AccountsListing is posted to refreshSource; after that it forwards
	 * the results of each listing.
	 */
	val results = j1_2.b(refreshSource) { it.results }.let { resultsMapped ->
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

	suspend fun fetchTelnoVanFields(category: TelnoVanDetails) : Result2 {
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
