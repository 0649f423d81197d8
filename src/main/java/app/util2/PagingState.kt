package app.util2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.calvodex.pam360.util.NetworkState

/**
 * Bundles a paged list with its load states and callbacks.
 */
data class PagingState<T : Any>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<NetworkState?>,
    val refreshState: LiveData<NetworkState?>,
    val refresh: () -> Unit,
    val retry: () -> Unit,
    val extraDetail: MutableLiveData<String?>?,
    val hasReachedEnd: MutableLiveData<Boolean?>?
) {
    /** The last part as the personal categories hand it over: whether their list is empty. */
    val emptyState: MutableLiveData<Boolean?>? get() = hasReachedEnd

    /** Reads the list's rows again from its source. */
    fun sourceRefresh() {
        pagedList.value?.dataSource?.invalidate()
    }
}
