package pagedlist

import pageresult.PageResult

/** Takes a loaded page; resultType is the load's kind (0 initial, 1 range). */
fun interface Receiver {
    fun onPageResult(resultType: Int, pageResult: PageResult<Any>)
}
