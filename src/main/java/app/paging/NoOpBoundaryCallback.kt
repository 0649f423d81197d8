package app.paging

import kotlinx.coroutines.launch

/**
 * Boundary callback whose fetch hooks do nothing.
 */
class NoOpBoundaryCallback(coroutineScope: z6.a_2) :
    PagingBoundaryCallback(coroutineScope) {

    init {
        coroutineScope.launch {
            runningFlag.i(false)
        }
    }

    override suspend fun fetchPage(page: Int) {
        // no-op
    }

    /**
     * Always 0, so every load marks only the front state as loading.
     */
    override suspend fun fetchCount(): Int = 0
}
