package telnovan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PersonalApi
import app.personal.accounts.PersonalAccountsRepository
import app.result.Result2
import app.result.SuccessResult
import app.util2.PagingState
import app.util2.ProductVersionCompat
import app.util2.encodeUrlComponent
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.preferences.PersonalPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import offline.OfflineModeDelegate
import org.json.JSONObject

/**
 * The accounts of one personal category: the category's fields, then its accounts paged from the
 * server (or the kept ones offline), searched, and marked or unmarked as favourite.
 */
class TelnoVanViewModel(
    val personalApi: PersonalApi,
    val personalPreferences: PersonalPreferences,
    val appDatabase: AppDatabase,
    val inMemoryDatabase: AppInMemoryDatabase,
    val offlineModeDelegate: OfflineModeDelegate,
    val productVersionCompat: ProductVersionCompat,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val categoryId: String = savedStateHandle.get<String>("category_id")!!
    val categoryName: String = savedStateHandle.get<String>("category_name") ?: ""
    val categoryType: String = savedStateHandle.get<String>("category_type") ?: ""

    /** The category's form fields; the first names the accounts. */
    var defaultFields: List<TelnoVanDefaultField> = emptyList()
    var customFields: List<TelnoVanCustomField> = emptyList()

    /** The fields' load, once it has an outcome. */
    val fieldsResult = MutableLiveData<Result2<*>>()

    /** The settings, as the list reads the offline switch. */
    val appPreferences = MutableLiveData(offlineModeDelegate.settingsPreferences)

    /** True while the list shows a search's results. */
    val isCurrentSearchSome = MutableLiveData(false)

    val accountListPagingState = MutableLiveData<PagingState<PersonalAccountDetails>>()

    /** A favourite change that failed: the server's message. */
    val favouriteError = MutableLiveData<String?>()

    private var repository: PersonalAccountsRepository? = null

    private val passphrase get() = personalPreferences.personalPassphrase.encodeUrlComponent(productVersionCompat.passphraseEncoding())

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val result = personalApi.getTelnoVanFields(passphrase, categoryId)
            if (result is SuccessResult) {
                defaultFields = result.data.defaultFields
                customFields = result.data.customFields.list
            }
            withContext(Dispatchers.Main) {
                fieldsResult.value = result
                search(null)
            }
        }
    }

    /** Shows the accounts holding [query], or all of them with none. */
    fun search(query: String?) {
        val repository = repository ?: PersonalAccountsRepository(
            personalApi, personalPreferences, appDatabase, inMemoryDatabase, offlineModeDelegate, productVersionCompat,
            defaultFields.firstOrNull()?.name ?: "ACCOUNTNAME", false, viewModelScope + Dispatchers.IO
        ).also { repository = it }
        repository.categoryId = categoryId
        isCurrentSearchSome.value = query != null
        // A list loaded to its end loads again for the new query.
        accountListPagingState.value?.hasReachedEnd?.value = false
        viewModelScope.launch(Dispatchers.IO) {
            inMemoryDatabase.getSyncDao().deleteAll()
            withContext(Dispatchers.Main) { accountListPagingState.value = repository.loadAccounts(query) }
        }
    }

    /** Marks or unmarks the account [accountId] as favourite on the server, then in the list. */
    fun updateFavourite(accountId: String, favourite: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val account = inMemoryDatabase.getSyncDao().getAccount(accountId, false) ?: return@launch
            val result = if (favourite) personalApi.setFavourite(passphrase, categoryId, account.id)
            else personalApi.removeFavourite(passphrase, categoryId, account.id)
            if (result !is SuccessResult) {
                favouriteError.postValue((result as? app.result.ApiError)?.message ?: (result as? app.result.NetworkFailure)?.message)
                return@launch
            }
            val raw = JSONObject(account.raw).put("IS_FAVOURITE", favourite).toString()
            inMemoryDatabase.getSyncDao().insertOrReplace(listOf(account.copy(isFavourite = favourite, raw = raw)))
        }
    }
}
