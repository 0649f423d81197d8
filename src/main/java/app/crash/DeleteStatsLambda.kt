/*
 * Routes a list of row ids to one stats DAO, chosen by mode, or to ScopeDeleter. What p1 must be
 * depends on mode: an AppticsDB for modes 0 to 2, a CoroutineScopeHolder for any other mode.
 */
package app.crash

import app.coroutine2.CoroutineScopeHolder
import app.coroutine2.ScopeDeleter
import com.zoho.apptics.core.AppticsDB
import room.DispatcherHolder

internal class DeleteStatsLambda(
    private val mode: Int,
    private val list: List<Int?>,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(p1: Any?): Any? {
        // Mode 1 uses crash stats, 0 ANR stats and 2 non-fatal stats; any other value takes the
        // ScopeDeleter path, and a p1 of the wrong type fails its cast.
        when (mode) {
            1 -> {
                val dao = (p1 as AppticsDB).crashStatsDao()
                DispatcherHolder.roomHelper.execute(dao.database, true, CrashStatsDeleteLambda(dao, list, 2))
            }
            0 -> {
                val dao = (p1 as AppticsDB).anrStatsDao()
                DispatcherHolder.roomHelper.execute(dao.database, true, AnrStatsSelectLambda(dao, list, 2))
            }
            2 -> {
                val dao = (p1 as AppticsDB).nonFatalStatsDao()
                DispatcherHolder.roomHelper.execute(dao.database, true, NonFatalDeleteLambda(dao, list, 3))
            }
            else -> ScopeDeleter.delete(list, p1 as CoroutineScopeHolder)
        }
        return Unit
    }
}
