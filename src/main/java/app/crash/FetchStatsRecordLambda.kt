/*
 * Looks up a non-fatal stats record that matches the window's app and platform and the referenced
 * record's type and timestamp.
 */
package app.crash

import com.zoho.apptics.core.AppticsDB
import kotlin.jvm.internal.Ref

internal class FetchStatsRecordLambda(
    private val recordRef: Ref.ObjectRef<StatsRecord>,
    private val window: CleanupWindow,
) : suspend (AppticsDB) -> Any? {

    override suspend fun invoke(db: AppticsDB): Any? {
        // An unset reference yields null without touching the database.
        val record = recordRef.element ?: return null
        val dao = db.nonFatalStatsDao()
        return dao.fetchRecord(window.appId, window.platform, record.type, record.timestamp)
    }
}
