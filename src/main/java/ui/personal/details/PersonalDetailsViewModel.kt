package ui.personal.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.api.PersonalApi
import app.result.SuccessResult
import app.util2.ProductVersionCompat
import app.util2.encodeUrlComponent
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.model.PersonalFieldType
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.util.NetworkState
import fields.PersonalAccountField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A personal account's details: the account as its list keeps it, shown as one row per field
 * of its category. The list hands the category's fields over ([loaded]); else they are fetched.
 */
class PersonalDetailsViewModel(
    val appInMemoryDatabase: AppInMemoryDatabase,
    val personalApi: PersonalApi,
    val preferences: PersonalPreferences,
    val productVersionCompat: ProductVersionCompat
) : ViewModel() {

    var defaultFields: List<TelnoVanDefaultField> = emptyList()
    var customFields: List<TelnoVanCustomField> = emptyList()

    /** True once the category's fields are set. */
    var loaded = false

    val detailsState = MutableLiveData<NetworkState>()

    /** The account's stored JSON. */
    val rawDetails = MutableLiveData<String?>()

    /** The rows: each field of the category with the account's value, TOTP last. */
    val accountDetails: LiveData<List<PersonalAccountField>> = rawDetails.map { raw -> rows(raw?.let { JSONObject(it) }) }

    /** The outcome of an action on the account, once. */
    val actionResult = MutableLiveData<Any?>()

    /** The TOTP row's type while the account has a code configured. */
    val totpDetails = MutableLiveData<PersonalFieldType?>()

    /** A password shown on request, cleared when its dialog is cancelled. */
    val passwordState = MutableLiveData<Any?>()

    /** The personal passphrase was accepted this session. */
    val isSessionActive: Boolean get() = preferences.isPassphraseValidatedForThisSession

    /** Loads the account [accountId] from the open list, or with [isAdvancedSearch] from the search's results. */
    fun fetchAccountDetails(isAdvancedSearch: Boolean, accountId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            detailsState.postValue(NetworkState.LOADING)
            val account = runCatching { appInMemoryDatabase.getSyncDao().getAccount(accountId, isAdvancedSearch) }.getOrElse {
                detailsState.postValue(NetworkState.FAILED)
                return@launch
            }
            if (account != null && !loaded) loadFields(account.categoryId)
            rawDetails.postValue(account?.raw)
            detailsState.postValue(NetworkState.SUCCESS)
        }
    }

    private suspend fun loadFields(categoryId: String) {
        val passphrase = preferences.personalPassphrase.encodeUrlComponent(productVersionCompat.passphraseEncoding())
        val result = personalApi.getTelnoVanFields(passphrase, categoryId)
        if (result is SuccessResult) {
            defaultFields = result.data.defaultFields
            customFields = result.data.customFields.list
            loaded = true
        }
    }

    private fun rows(account: JSONObject?): List<PersonalAccountField> {
        if (account == null) return emptyList()
        val totp = account.optBoolean("IS_TOTP_CONFIGURED")
        // Set at once (the rows are made on the main thread), so the screen knows of the code before it draws them.
        totpDetails.value = if (totp) PersonalFieldType.TOTP else null
        val fields = defaultFields.filter { it.name != "TAGS" }.map { Triple(it.name, it.label, it.type) } +
            customFields.map { Triple(it.name, it.label, it.type) } + (if (totp) listOf(Triple("TOTP_SECRET", "TOTP", PersonalFieldType.TOTP)) else emptyList())
        return fields.map { (name, label, fieldType) ->
            val value = account.optString(name)
            PersonalAccountField(label, fieldType, value, fieldType == PersonalFieldType.CHARACTER && value.startsWith("http"))
        }
    }
}
