package personal

import app.api.PersonalApi
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.SuccessResult
import app.util2.encodeUrlComponent
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.util.NetworkState
import kotlinx.coroutines.launch
import paging.BaseBoundaryCallback
import scope.AppCoroutineScope

/**
 * Pages the personal categories from the server (`GET v1/personal/categories`, behind the
 * passphrase, encoded where [encodePassphrase]) into the in-memory database that the list reads.
 */
class PersonalCategoriesBoundaryCallback(
    private val personalService: PersonalApi,
    private val personalPreferences: PersonalPreferences,
    private val inMemoryDatabase: AppInMemoryDatabase,
    private val encodePassphrase: Boolean,
    appExecutors: AppCoroutineScope
) : BaseBoundaryCallback<TelnoVanDetails>(appExecutors) {

    private val pageSize = 50

    /** The rows of this list stored so far; the next page starts there. */
    private var loaded = 0

    override suspend fun fetchPage(page: Int) {
        val passphrase = personalPreferences.personalPassphrase.encodeUrlComponent(encodePassphrase)
        val state = when (val result = personalService.getPersonalCategories(passphrase, page, pageSize)) {
            is SuccessResult -> {
                val categories = result.data.categoryList.orEmpty()
                inMemoryDatabase.getSyncDao().insertCategories(categories)
                loaded = page + categories.size
                if (loaded >= (result.data.totalRows.toIntOrNull() ?: 0)) runningFlag.postValue(true)
                if (page == 0) isEmpty.postValue(categories.isEmpty())
                NetworkState.SUCCESS
            }
            is ApiError -> NetworkState.FAILED.apply { message = result.message; code = result.code }
            is NetworkFailure -> NetworkState.NETWORK_ERROR.apply { message = result.message.orEmpty() }
            is ApiLoading -> return
        }
        if (page == 0) frontState.postValue(state) else endState.postValue(state)
    }

    override suspend fun fetchCount(): Int = loaded

    /** Starts the list again: the stored categories go, so the list loads from the server's first page. */
    override fun reset() {
        super.reset()
        loaded = 0
        coroutineScope.launch { inMemoryDatabase.getSyncDao().deleteCategories() }
    }
}
