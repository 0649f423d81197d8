package paging

import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.util.NetworkState
import scope.AppCoroutineScope

/** Offline the stored categories are the whole list: nothing to fetch; a list without rows is empty. */
class OfflineBoundaryCallback(appExecutors: AppCoroutineScope) : BaseBoundaryCallback<TelnoVanDetails>(appExecutors) {

    override fun onZeroItemsLoaded() {
        isEmpty.postValue(true)
        frontState.postValue(NetworkState.SUCCESS)
    }

    override fun onItemAtEndLoaded(itemAtEnd: TelnoVanDetails) {
        isEmpty.postValue(false)
    }

    override suspend fun fetchPage(page: Int) = Unit

    override suspend fun fetchCount(): Int = 0
}
