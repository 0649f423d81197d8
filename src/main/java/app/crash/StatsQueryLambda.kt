/*
 * Reads one stats record for the window's app and platform, using type 0 and the window's cutoff.
 * Mode 0 reads crash stats, and any other mode reads non-fatal stats.
 */
package app.crash

import com.zoho.apptics.core.AppticsDB

internal class StatsQueryLambda(
    private val mode: Int,
    private val window: CleanupWindow,
) : suspend (AppticsDB) -> Any? {

    override suspend fun invoke(db: AppticsDB): Any? {
        return if (mode == 0) {
            db.crashStatsDao().fetchRecord(window.appId, window.platform, 0, window.cutoff)
        } else {
            db.nonFatalStatsDao().fetchRecord(window.appId, window.platform, 0, window.cutoff)
        }
    }
}
