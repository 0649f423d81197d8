/*
 * Finishes an upload attempt for a batch of rows in AppticsDB: kind picks the crash path or the
 * non-fatal path, and result.isSuccess picks between the failure branch and the clearing branch.
 * Each branch runs one callable inside a Room write transaction through CoroutinesRoom.execute,
 * passing a mode number that differs per branch. When the failure was ErrorType.UNKNOWN_HOST, the
 * same rowIds are also handed to a task run against owner.zennonixDB. Debug lines are written only
 * while DebugMode is enabled.
 */
package app.crash

import android.util.Log
import androidx.room.CoroutinesRoom
import app.zennonix.device.DeviceDbTask
import app.zennonix.task.ZennonixUtils
import app.coroutine.ErrorType
import app.coroutine.SyncFailed
import app.debug.DebugMode
import app.sync.SyncDbTask
import com.zoho.apptics.core.AppticsDB

/**
 * Clears the given rows after a successful upload, otherwise counts the failed sync on them.
 * [kind] 0 handles crash rows, any other value non-fatal rows.
 */
internal class CrashClearAction(
    private val result: SyncFailed,
    private val rowIds: ArrayList<Int>,
    private val owner: AttemptOwner,
    private val kind: Int,
) : suspend (AppticsDB) -> Unit {

    /**
     * Any kind other than 0, negative values included, takes the non-fatal path.
     */
    override suspend fun invoke(db: AppticsDB) {
        when (kind) {
            0 -> clearCrashes(db)
            else -> clearNonFatals(db)
        }
    }

    private suspend fun clearCrashes(db: AppticsDB) {
        if (!result.isSuccess) {
            val dao = db.G()
            CoroutinesRoom.execute(dao.database, true, CrashRowsCallable(dao, rowIds, 0))
            // An unknown-host failure also passes the rows to DeviceDbTask on the owner's
            // database, after the failure callable's transaction has finished.
            if (result.errorType == ErrorType.UNKNOWN_HOST) {
                ZennonixUtils.withDatabase(owner.zennonixDB, DeviceDbTask(7, rowIds, owner))
            }
            val message = "ZennonixCrashTracker - Sync failed counter called. Crash process rows: $rowIds"
            if (DebugMode.isEnabled()) {
                Log.d("Zennonix Debug", message, null)
            }
            return
        }
        val dao = db.G()
        // Success runs CrashRowsCallable with mode 1 instead of the failure mode 0.
        CoroutinesRoom.execute(dao.database, true, CrashRowsCallable(dao, rowIds, 1))
        if (DebugMode.isEnabled()) {
            Log.d("Zennonix Debug", "ZennonixCrashTracker - Sent crashes have been cleared.", null)
        }
    }

    private suspend fun clearNonFatals(db: AppticsDB) {
        if (!result.isSuccess) {
            val dao = db.L()
            CoroutinesRoom.execute(dao.database, true, NonFatalRowsCallable(dao, rowIds, 1))
            val message = "ZennonixCrashTracker - Sync failed counter called. Non fatal process rows: $rowIds"
            if (DebugMode.isEnabled()) {
                Log.d("Zennonix Debug", message, null)
            }
            // Unlike the crash path, the unknown-host task here runs after the debug log line.
            if (result.errorType == ErrorType.UNKNOWN_HOST) {
                ZennonixUtils.withDatabase(owner.zennonixDB, SyncDbTask(1, rowIds, owner))
            }
            return
        }
        val dao = db.L()
        CoroutinesRoom.execute(dao.database, true, NonFatalRowsCallable(dao, rowIds, 2))
        if (DebugMode.isEnabled()) {
            Log.d("Zennonix Debug", "ZennonixCrashTracker - Sent Non fatal have been cleared.", null)
        }
    }
}
