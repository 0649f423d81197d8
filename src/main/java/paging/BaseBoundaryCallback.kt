package paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import app.paging.PagingBoundaryCallback
import com.calvodex.pam360.util.NetworkState
import scope.AppCoroutineScope

/**
 * The personal categories' boundary callbacks: the loads of [PagingBoundaryCallback] with their states
 * under the names the list reads, whether the list is empty, and refresh and retry.
 */
abstract class BaseBoundaryCallback<T : Any>(appExecutors: AppCoroutineScope) : PagingBoundaryCallback<T>(appExecutors) {

    /** The state of the first page's load. */
    val refreshState: LiveData<NetworkState?> get() = frontState

    /** True when a load found no rows at all. */
    val isEmpty = MutableLiveData<Boolean?>()

    /** Lets a list that was loaded to its end load again (on the main thread). */
    open fun reset() {
        runningFlag.value = false
    }

    /** Loads the list again from its first page. */
    open fun refresh() {
        reset()
        onZeroItemsLoaded()
    }

    fun retry() {
        retryAction?.invoke()
    }

    companion object {
        val PAGED_LIST_CONFIG: PagedList.Config = PAGE_CONFIG
    }
}
