/*
 * Boundary callback that fetches nothing: construction posts false to the inherited runningFlag
 * from a coroutine, fetchPage is empty and fetchCount returns 0.
 */
package app.paging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Boundary callback whose fetch hooks do nothing.
 */
class NoOpBoundaryCallback(coroutineScope: CoroutineScope) :
    PagingBoundaryCallback<Any>(coroutineScope) {

    init {
        coroutineScope.launch {
            runningFlag.postValue(false)
        }
    }

    override suspend fun fetchPage(page: Int) {
        // no-op
    }

    override suspend fun fetchCount(): Int = 0
}
