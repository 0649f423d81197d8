package app.paging

import androidx.lifecycle.n0_2
import com.calvodex.pam360.util.NetworkState
import app.util.le_2
import h7.j_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Boundary callback that loads pages in a coroutine and publishes the load state.
 *
 * @param coroutineScope scope used to launch the fetch coroutine.
 */
abstract class PagingBoundaryCallback(
    val coroutineScope: z6.a_2
) : le_2() {

    companion object {

        val cache = j_2(100)

        /**
         * Page 0 marks the front state as loading and any other page the end state; both then
         * fetch that same page number.
         */
        suspend fun loadBoundary(callback: PagingBoundaryCallback, i: Int) {
            // nothing to load while the flag is set
            if(callback.runningFlag.d() == true) {
                return
            }
            // Both boundary hooks pass fetchCount() here, so a count of 0 always lands on the
            // front state.
            if(i == 0){
                callback.frontState.i(NetworkState.LOADING)
            }else{
                callback.endState.i(NetworkState.LOADING)
            }

            callback.fetchPage(i)
        }
    }

    var retryAction: (() -> Unit)? = null

    var loadJob: Job? = null

    val frontState = n0_2<NetworkState>()
    val endState = n0_2<NetworkState>()
    val runningFlag = n0_2<Boolean>()

    override fun a(itemAtEnd: Any) {
        // Kept so the same boundary load can be run again; the lambda calls this method, which
        // launches a new job.
        retryAction = {
            a(itemAtEnd)
        }
        // Only the newest job is kept; an earlier one still running is not cancelled, so
        // cancelLoad stops just this one.
        loadJob = coroutineScope.launch {
            loadBoundary(this@PagingBoundaryCallback, fetchCount())
        }
    }

    override fun b() {
        retryAction = {
            b()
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
