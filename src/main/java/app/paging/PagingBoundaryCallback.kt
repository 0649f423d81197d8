package app.paging

import androidx.lifecycle.MutableLiveData as n0_2
import androidx.paging.PagedList
import androidx.collection.LruCache as j_2
import com.calvodex.pam360.util.NetworkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Boundary callback that loads pages in a coroutine and publishes the load state.
 *
 * @param coroutineScope scope used to launch the fetch coroutine.
 */
abstract class PagingBoundaryCallback<T : Any>(
    val coroutineScope: CoroutineScope
) : PagedList.BoundaryCallback<T>() {

    companion object {

        val cache = j_2<Any, Any>(100)

        /** Pages of 50 rows, without placeholders. */
        val PAGE_CONFIG: PagedList.Config = PagedList.Config.Builder().setPageSize(50).setEnablePlaceholders(false).build()

        /**
         * Page 0 marks the front state as loading and any other page the end state; both then
         * fetch that same page number.
         */
        suspend fun loadBoundary(callback: PagingBoundaryCallback<*>, i: Int) {
            // nothing to load while the flag is set
            if(callback.runningFlag.value == true) {
                return
            }
            // Both boundary hooks pass fetchCount() here, so a count of 0 always lands on the
            // front state.
            if(i == 0){
                callback.frontState.postValue(NetworkState.LOADING)
            }else{
                callback.endState.postValue(NetworkState.LOADING)
            }

            callback.fetchPage(i)
        }
    }

    var retryAction: (() -> Unit)? = null

    var loadJob: Job? = null

    val frontState = n0_2<NetworkState?>()
    val endState = n0_2<NetworkState?>()
    val runningFlag = n0_2<Boolean?>()

    /** The first page's state, the later loads' state and the loaded flag, under the names that the lists and the delayed loads (SuspendTask 19, 21) read. */
    val initialLoadState get() = frontState
    val networkState get() = endState
    val isDataLoaded get() = runningFlag

    override fun onItemAtEndLoaded(itemAtEnd: T) {
        // Kept so the same boundary load can be run again; the lambda calls this method, which
        // launches a new job.
        retryAction = {
            onItemAtEndLoaded(itemAtEnd)
        }
        // Only the newest job is kept; an earlier one still running is not cancelled, so
        // cancelLoad stops just this one.
        loadJob = coroutineScope.launch {
            loadBoundary(this@PagingBoundaryCallback, fetchCount())
        }
    }

    override fun onZeroItemsLoaded() {
        retryAction = {
            onZeroItemsLoaded()
        }
        loadJob = coroutineScope.launch {
            loadBoundary(this@PagingBoundaryCallback, fetchCount())
        }
    }

    open fun cancelLoad(){
        // Does nothing while no load has been launched.
        loadJob?.cancel(null)
    }

    // -------------------- suspend implementation hooks --------------------

    abstract suspend fun fetchPage(page: Int)

    abstract suspend fun fetchCount(): Int
}
