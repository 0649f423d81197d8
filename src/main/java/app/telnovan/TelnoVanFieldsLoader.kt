/*
 * Loads a category's default and custom fields for the given details and sends them to the view
 * model's LiveData holders, followed by SUCCESS. Accounts are loaded only when categoryIdLiveData
 * holds a non-blank id. An ApiError goes to NetworkStateUpdater with mode 0. A NetworkFailure goes
 * to ErrorStateLambda with mode 0, which sets NETWORK_ERROR with the failure's code and message.
 * Both run on Dispatchers.Main.
 */
package app.telnovan

import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.TelnoVanDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the default and custom fields of a personal category and publishes them;
 * failures are reported on the main thread.
 */
class TelnoVanFieldsLoader(
    private val viewModel: PersonalAccountsViewModel,
    private val details: TelnoVanDetails
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.networkState.i(NetworkState.LOADING)
        val result = viewModel.loadCategoryFields(details)
        when (result) {
            is SuccessResult -> {
                viewModel.defaultFieldsLiveData.i(result.value.defaultFields)
                viewModel.customFieldsLiveData.i(result.value.customFields.list)
                viewModel.networkState.i(NetworkState.SUCCESS)
                // A null id becomes "", so the blank check below skips account loading. An id of "
                // " is skipped the same way.
                val categoryId = viewModel.categoryIdLiveData.d() ?: ""
                if (categoryId.isNotBlank()) {
                    viewModel.accountsLiveData.i(viewModel.accountsRepositoryLazy.value.loadAccounts(categoryId))
                }
            }

            is ApiError -> {
                withContext(Dispatchers.Main, NetworkStateUpdater(viewModel, result, 0))
            }

            is NetworkFailure -> {
                withContext(Dispatchers.Main, ErrorStateLambda(viewModel, result, 0))
            }
        }
    }
}
