package app.crash

import android.util.Log
import androidx.room.CoroutinesRoom
import app.debug.DebugMode
import com.zoho.apptics.core.AppticsDB

/**
 * Writes [attemptTime] as the last attempt time of the given rows:
 * [type] 1 for crash rows, 2 for non-fatal rows; any other type does nothing.
 */
internal class AttemptTimeUpdate(
    private val type: Int,
    private val rowIds: ArrayList<Int>,
    private val attemptTime: Long,
) : suspend (AppticsDB) -> Unit {

    /**
     * The callable and the DAO are both chosen by [type], so each call touches one table.
     */
    override suspend fun invoke(db: AppticsDB) {
        when (type) {
            1 -> {
                val dao = db.G()
                CoroutinesRoom.execute(dao.database, true, CrashAttemptCallable(dao, rowIds, attemptTime, 1))
            }
            2 -> {
                val dao = db.L()
                CoroutinesRoom.execute(dao.database, true, NonFatalAttemptCallable(dao, rowIds, attemptTime, 2))
            }
            else -> return
        }
        val message = "ZennonixCrashTracker - Updated the last attempt time for rows: $rowIds"
        if (DebugMode.isEnabled()) {
            Log.d("Zennonix Debug", message, null)
        }
    }
}
