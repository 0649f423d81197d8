package callback

import androidx.paging.DataSource
import java.util.concurrent.Executor
import pagedlist.Receiver
import pageresult.PageResult

/**
 * Hands a data source's page to its receiver on the given executor. A source made invalid while it
 * loaded hands an empty page instead, which the paging library then drops with the source.
 */
class LoadCallbackHelper(
    val dataSource: DataSource<*, *>,
    val resultType: Int,
    val executor: Executor,
    val receiver: Receiver
) {
    fun dispatchInvalidResultIfInvalid(): Boolean {
        if (!dataSource.isInvalid) return false
        dispatchResultToReceiver(PageResult(emptyList(), 0, 0, 0))
        return true
    }

    fun dispatchResultToReceiver(result: PageResult<Any>) {
        executor.execute { receiver.onPageResult(resultType, result) }
    }
}
