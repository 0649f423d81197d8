/*
 * Wraps the given database in a device-info DAO and an event DAO, and builds three
 * DatabaseStatement objects during construction without keeping them.
 */
package app.crash

import app.tasks.DatabaseStatement
import app.tasks.DeviceInfoDao
import app.tasks.EventDao
import com.zoho.apptics.core.AppticsDB

internal class EngagementRepository(val voiceData: AppticsDB) {

    val engagementDao = DeviceInfoDao(voiceData, 2)

    val eventDao = EventDao(voiceData, 2)

    init {
        DatabaseStatement(voiceData, 8)
        DatabaseStatement(voiceData, 9)
        DatabaseStatement(voiceData, 10)
    }
}
