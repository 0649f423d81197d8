/*
 * Runs one of two jobs on an untyped receiver, chosen by kind. With kind 0 it builds a
 * parameterised SELECT over NonFatalStats for the row ids in items, runs it synchronously on the
 * database of the object from db.L(), and maps each cursor row into a StatsRecord. With any other
 * kind it treats items as z0_2 receivers, writes their class names and the canonical names of the
 * objects from their b() through the object returned by preferences.f(), and returns that object's
 * g(). Both casts are unchecked, so items and receiver must match kind.
 */
package app.crash

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import com.zoho.apptics.core.AppticsDB
import h6.z0_2

/**
 * Two blocks sharing one class: [kind] 0 loads the NonFatalStats rows whose rowId is in [items];
 * any other [kind] stores the class names of the receivers in [items] together with their providers.
 */
class NonFatalQuery(
    private val items: ArrayList<*>,
    private val kind: Int,
) : suspend (Any?) -> Any? {

    /**
     * A receiver of the wrong type for kind fails here with ClassCastException.
     */
    override suspend fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> loadRows(receiver as AppticsDB)
        else -> storeReceivers(receiver as w5.a_2)
    }

    private fun loadRows(db: AppticsDB): ArrayList<StatsRecord> {
        @Suppress("UNCHECKED_CAST")
        val rowIds = items as ArrayList<Int?>
        val database = db.L().database
        // One placeholder per id: three ids give IN (?,?,?), and the same size is passed when
        // acquiring the query.
        val builder = StringBuilder("SELECT * FROM NonFatalStats WHERE rowId IN (")
        val size = rowIds.size
        StringUtil.appendPlaceholders(builder, size)
        val sql = builder.append(")").toString()
        val query = RoomSQLiteQuery.acquire(sql, size)
        // SQLite bind indexes start at 1; a null id is bound as NULL, which an IN test never
        // matches.
        var index = 1
        for (rowId in rowIds) {
            if (rowId == null) {
                query.bindNull(index)
            } else {
                query.bindLong(index, rowId.toLong())
            }
            index++
        }
        // Room guard that throws if this blocking query is run against a suspending transaction it
        // does not belong to.
        database.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(database, query, false, null)
        try {
            // Column indexes are resolved once before the loop; a missing column throws
            // IllegalArgumentException.
            val deviceRowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceRowId")
            val userRowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userRowId")
            val sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId")
            val rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rowId")
            val nonFatalJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nonFatalJson")
            val syncFailedCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "syncFailedCounter")
            val sessionStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionStartTime")
            val retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount")
            val firstAttemptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "firstAttemptTimestamp")
            val lastAttemptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAttemptTimestamp")
            val list = ArrayList<StatsRecord>(cursor.count)
            while (cursor.moveToNext()) {
                val deviceRowId = cursor.getInt(deviceRowIdIndex)
                val userRowId = cursor.getInt(userRowIdIndex)
                val sessionId = cursor.getLong(sessionIdIndex)
                // Only sessionId, deviceRowId and userRowId go through the constructor; the other
                // columns are assigned afterwards.
                val record = StatsRecord(sessionId, deviceRowId, userRowId)
                record.rowId = cursor.getInt(rowIdIndex)
                val nonFatalJson: String? =
                    if (cursor.isNull(nonFatalJsonIndex)) null else cursor.getString(nonFatalJsonIndex)
                // A NULL nonFatalJson aborts the whole load with NullPointerException; the finally
                // block still closes the cursor.
                record.nonFatalJson = nonFatalJson!!
                record.syncFailedCounter = cursor.getInt(syncFailedCounterIndex)
                record.sessionStartTime = cursor.getLong(sessionStartTimeIndex)
                record.retryCount = cursor.getInt(retryCountIndex)
                record.firstAttemptTimestamp = cursor.getLong(firstAttemptIndex)
                record.lastAttemptTimestamp = cursor.getLong(lastAttemptIndex)
                list.add(record)
            }
            return list
        } finally {
            // Runs on success and on any throw, releasing the query back to Room's shared pool
            // after the cursor is closed.
            cursor.close()
            query.release()
        }
    }

    private fun storeReceivers(preferences: w5.a_2): Any? {
        @Suppress("UNCHECKED_CAST")
        val receivers = items as ArrayList<z0_2>
        val mutable = preferences.f()
        val receiversKey: w5.d_2 = h6.w0_2.g
        // javaClass.name is the binary name, so a nested class appears with $ here while the loop
        // below uses canonicalName with dots; toSet drops duplicate names.
        mutable.d(receiversKey, receivers.map { it.javaClass.name }.toSet())
        for (receiver in receivers) {
            val keys = h6.w0_2.d
            // canonicalName is null for anonymous and local classes, which makes this throw.
            val receiverName = receiver.javaClass.canonicalName
                ?: throw IllegalArgumentException("no receiver name")
            val providerKey = h6.s0_2.a(keys, receiverName)
            val providerName = receiver.b().javaClass.canonicalName
                ?: throw IllegalArgumentException("no provider name")
            mutable.e(providerKey, providerName)
        }
        return mutable.g()
    }
}
