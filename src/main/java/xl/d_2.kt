package xl

import kotlinx.coroutines.Dispatchers

/** The IO dispatcher under the short name that the read-back code reads (PLAN.md convention 4). */
object d_2 {
    val v get() = Dispatchers.IO
}
