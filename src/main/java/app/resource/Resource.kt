package app.resource

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.paging.PagedList
import app.util2.PagingState
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.util.NetworkState

/**
 * One search's results as the enterprise search page reads them: [getFilters] the pages,
 * [getNetworkState] the first load's state, [getCount] the next pages' state (the footer's), and
 * [fetchDynamicData] whether the first load is still running.
 */
class Resource<T : ResourceMeta>(val paging: PagingState<T>) {
    @Suppress("UNCHECKED_CAST")
    fun getFilters() = paging.pagedList as LiveData<PagedList<ResourceMeta>>

    fun getNetworkState() = paging.refreshState

    fun getCount() = paging.networkState

    fun fetchDynamicData(): LiveData<Boolean> = paging.refreshState.map { it == NetworkState.LOADING }
}
