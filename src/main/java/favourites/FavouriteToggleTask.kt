/*
 * Posts the favourite change to the server first, with a JSON body built from the account id
 * alone. A failure posts FAILED (message and code) or NETWORK_ERROR (message) to favouriteStatus
 * and ends the task. A success updates the in-memory database, adds a second step when the
 * favourites listing is shown, and posts SUCCESS last.
 */
package favourites

import androidx.lifecycle.MutableLiveData
import app.accounts.ui.AccountsListViewModel
import app.api.ResourceApi as ResourceService
import app.coroutines.CoroutineUtils
import app.db.action.FavouriteAction
import app.db.dao.FavouriteTransaction
import app.result.ApiError
import app.result.NetworkFailure
import app.result.Result2 as ApiResult
import app.result.SuccessResult
import com.calvodex.pam360.data.model.AccountFavouriteBody
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.util.ResourceFilter
import kotlinx.coroutines.CoroutineScope

/**
 * An account's favourite star: marks ([forced] true) or unmarks it on the server, then in the
 * in-memory list, and posts the outcome. The body is AsyncTaskLambda's case 1, moved here because
 * that holder's other cases are the remote-config and sync SDKs' internals and it stays out.
 */
class FavouriteToggleTask(
    private val viewModel: AccountsListViewModel,
    private val accountId: String,
    private val forced: Boolean,
    private val continuation: Any?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val str = accountId
        val accountsListViewModel = viewModel
        val resourceService: ResourceService = accountsListViewModel.resourceService
        val favouriteStatus: MutableLiveData<NetworkState> = accountsListViewModel.favouriteStatus
        var json: String = accountsListViewModel.gsonUtil.toJson(
            AccountFavouriteBody(str)
        )
        // forced picks the endpoint: true calls setFavouritePassword, false calls
        // removeFavouritePassword, both with the same body.
        var result: ApiResult<*> = if (!forced) {
            resourceService.removeFavouritePassword(json)
        } else {
            resourceService.setFavouritePassword(json)
        }
        // Any non-success result returns before the in-memory database is touched; a result that
        // is neither ApiError nor NetworkFailure returns without posting anything.
        if (result !is SuccessResult) {
            if (result is ApiError) {
                val s: NetworkState = NetworkState.FAILED
                s.message = result.message
                s.code = result.code
                favouriteStatus.postValue(s)
            } else if (result is NetworkFailure) {
                val s: NetworkState = NetworkState.NETWORK_ERROR
                s.message = result.message.orEmpty()
                favouriteStatus.postValue(s)
            }
            return
        }
        var database =
            accountsListViewModel.appInMemoryDatabase.getInMemoryDao().database
        // The local change runs only after the server has accepted it.
        CoroutineUtils.execute(database, false, true, FavouriteTransaction(forced, str))
        // Only an unmark while the favourites filter is shown adds FavouriteAction kind 2 and sets
        // isInitialized; any other filter stops at the transaction above.
        if (!forced &&
            accountsListViewModel.resourceFilter === ResourceFilter.FAVOURITEPASSWORD
        ) {

            database = accountsListViewModel.appInMemoryDatabase.getInMemoryDao().database
            CoroutineUtils.execute(database, false, true, FavouriteAction(str, 2))
            accountsListViewModel.isInitialized = true
        }
        favouriteStatus.postValue(NetworkState.SUCCESS)
    }
}
