/*
 * Holds the dependencies for syncing non-fatal records and prepares a batch for upload.
 * fetchNonFatalRows reads the rows for a list of ids from zennonixDB, bumps each row's retry
 * count, hands the updated list to DeleteStatsLambda and returns the first row. It also stores the
 * first row's session start time in lastSessionStart, an AtomicLong, so the value can be read from
 * other threads.
 */
package app.crash

import android.content.Context
import android.util.Log
import app.tasks.DeviceManager
import app.tasks.DeviceTrackingState
import app.zennonix.task.ZennonixDatabase
import app.zennonix.task.ZennonixUtils
import app.coroutine.AuthProtocol
import app.debug.DebugMode
import app.users.SyncDispatcher
import app.util.Lock
import java.util.concurrent.atomic.AtomicLong

internal class CrashSyncManager(
    private val zennonixDB: ZennonixDatabase,
    private val context: Context,
    private val zennonixDeviceManager: DeviceManager,
    private val zennonixDeviceTrackingState: DeviceTrackingState,
    private val zennonixAuthProtocol: AuthProtocol,
    private val zennonixUserManager: SyncDispatcher,
) : NonFatalSyncer {

    private val mutex = Lock()
    /**
     * Starts at 0 and is overwritten on each non-empty fetch; an empty fetch leaves it unchanged.
     */
    private val lastSessionStart = AtomicLong(0)

    /**
     * Loads the rows for [rowIds], counts this upload attempt on each of them and
     * returns the first row, or null when no row was found.
     */
    private suspend fun fetchNonFatalRows(rowIds: ArrayList<Int>): AnrSyncRecord? {
        @Suppress("UNCHECKED_CAST")
        val nonFatalEntities =
            ZennonixUtils.withDatabase(zennonixDB, SelectStatsByRowIdsLambda(rowIds, 0)) as List<AnrSyncRecord>?

        return if (!nonFatalEntities.isNullOrEmpty()) {
            // Read once, so every row first attempted in this batch gets the same
            // firstAttemptTimestamp.
            val currentTimestamp = System.currentTimeMillis()
            val sessionStartTime = nonFatalEntities.first().sessionStartTime
            lastSessionStart.set(sessionStartTime)

            // A row at retryCount 0 becomes 1 and gets its first attempt time; a row at 2 becomes
            // 3 and keeps its earlier timestamp.
            nonFatalEntities.forEach { nonFatalEntity ->
                if (nonFatalEntity.retryCount == 0) {
                    nonFatalEntity.retryCount = 1
                    nonFatalEntity.firstAttemptTimestamp = currentTimestamp
                } else {
                    nonFatalEntity.retryCount += 1
                }
            }
            ZennonixUtils.withDatabase(zennonixDB, DeleteStatsLambda(nonFatalEntities, 0))
            nonFatalEntities.first()
        } else {
            val message = "Non fatal with rowId $rowIds not found."
            if (DebugMode.isEnabled()) {
                Log.d("Zennonix Debug", message, null)
            }
            null
        }
    }

}
