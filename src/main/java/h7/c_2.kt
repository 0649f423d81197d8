package h7

import androidx.paging.PagedList

/**
 * A paged list adapter's differ as the read-back lists read it: [f] the list
 * shown, [g] a snapshot shown in its place while a new list is compared (none here), [a] the count.
 */
class c_2(list: PagedList<*>?) {
    @JvmField val f: k? = list?.let { k(it) }
    @JvmField val g: k? = null

    fun a(): Int = f?.size ?: 0
}

/** A paged list; [m] tells whether it no longer changes. */
class k(val list: PagedList<*>) : List<Any?> by list {
    fun m(): Boolean = list.isImmutable
}

/** The loaded items of [list] as they stand now. */
fun q_2(list: k): List<Any?> = list.list.snapshot()
