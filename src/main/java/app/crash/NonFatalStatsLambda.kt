/*
 * Runs one of two session-scoped stats jobs on an AppticsDB, picked by which public constructor
 * built it. The row id list form hands ANR stats work to AnrStatsListCallable, while the tracker
 * form trims the session's non-fatal rows to the tracker's maxBatchSize.
 */
package app.crash

import android.os.CancellationSignal
import com.zoho.apptics.core.AppticsDB
import room.DispatcherHolder

/**
 * mode is 0 for the row id list and 1 for the tracker; target holds whichever object was passed,
 * and invoke casts it back according to mode.
 */
internal class NonFatalStatsLambda private constructor(
    private val mode: Int,
    private val sessionId: Long,
    private val target: Any,
) : suspend (AppticsDB) -> Any? {

    constructor(sessionId: Long, tracker: ZennonixCrashTracker2) : this(1, sessionId, tracker)

    constructor(rowIds: ArrayList<*>, sessionId: Long) : this(0, sessionId, rowIds)

    override suspend fun invoke(db: AppticsDB): Any? {
        if (mode == 0) {
            val dao = db.anrStatsDao()
            val rowIds = target as ArrayList<*>
            DispatcherHolder.roomHelper.execute(dao.database, true, AnrStatsListCallable(dao, rowIds, sessionId, 1))
            return Unit
        } else {
            // Keeps only the newest `limit` non-fatal rows of the session
            val limit = (target as ZennonixCrashTracker2).maxBatchSize
            val dao = db.nonFatalStatsDao()
            val query = DispatcherHolder.acquireQuery(1, "SELECT rowId FROM NonFatalStats WHERE sessionId = ? ORDER BY rowId ASC")
            query.bindLong(1, sessionId)
            val cs = CancellationSignal()
            val rawRowIds = DispatcherHolder.roomHelper.executeCancellable(dao.database, cs, NonFatalSelectLambda(dao, query, 0)) as List<Int?>
            // Example: 10 session rows with a limit of 4 pass on the first six ids, the oldest by
            // rowId. When size equals limit the list is empty, and below limit nothing runs.
            if (rawRowIds.size >= limit) {
                val toDeleteList = rawRowIds.subList(0, rawRowIds.size - limit)
                val dao2 = db.nonFatalStatsDao()
                DispatcherHolder.roomHelper.execute(dao2.database, true, NonFatalDeleteLambda(dao2, toDeleteList, 0))
            }
            return Unit
        }
    }
}
