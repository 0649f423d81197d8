package pageresult

/** One loaded page: its rows, the unloaded rows before and after it, and its position in the list. */
class PageResult<T>(val page: List<T>, val leadingNulls: Int, val trailingNulls: Int, val positionOffset: Int)
