/*
 * Fetches ANR or crash stats rows whose rowId is in a given list, using an IN query built at call
 * time. Mode 0 reads ANRStats through DatabaseQueryCallable, and any other mode reads CrashStats
 * through CrashStatsQuery. Both branches build the SQL, acquire a query sized to the list, bind
 * every id in order and run it with a new CancellationSignal.
 */
package app.crash

import android.os.CancellationSignal
import com.zoho.apptics.core.AppticsDB
import room.DispatcherHolder
import sql.SqlPlaceholders

internal class SelectStatsByRowIdsLambda(
    private val mode: Int,
    private val rowIds: List<Int?>,
) : suspend (AppticsDB) -> Any? {

    override suspend fun invoke(db: AppticsDB): Any? {
        // Bind index used by whichever branch runs; bind positions here start at 1, so the first
        // id goes to position 1.
        var i = 1
        if (mode == 0) {
            val dao = db.anrStatsDao()
            val builder = StringBuilder()
            builder.append("SELECT * FROM ANRStats WHERE rowId IN (")
            val size = rowIds.size
            // One placeholder per list entry keeps the number of placeholders equal to the size
            // passed to acquireQuery.
            SqlPlaceholders.appendPlaceholders(size, builder)
            builder.append(")")
            val sql = builder.toString()
            val query = DispatcherHolder.acquireQuery(size, sql)
            for (id in rowIds) {
                // Example: [3, null, 7] binds 3 at position 1, NULL at 2 and 7 at 3.
                if (id == null) {
                    query.bindNull(i)
                } else {
                    query.bindLong(i, id.toLong())
                }
                i++
            }
            val cs = CancellationSignal()
            return DispatcherHolder.roomHelper.executeCancellable(
                dao.database,
                cs,
                DatabaseQueryCallable(
                    0,
                    dao,
                    query
                )
            )
        } else {
            val dao = db.crashStatsDao()
            val builder = StringBuilder()
            builder.append("SELECT * FROM CrashStats WHERE rowId IN (")
            val size = rowIds.size
            SqlPlaceholders.appendPlaceholders(size, builder)
            builder.append(")")
            val sql = builder.toString()
            val query = DispatcherHolder.acquireQuery(size, sql)
            for (id in rowIds) {
                if (id == null) {
                    query.bindNull(i)
                } else {
                    query.bindLong(i, id.toLong())
                }
                i++
            }
            val cs = CancellationSignal()
            return DispatcherHolder.roomHelper.executeCancellable(
                dao.database,
                cs,
                CrashStatsQuery(
                    dao,
                    query,
                    2
                )
            )
        }
    }
}
