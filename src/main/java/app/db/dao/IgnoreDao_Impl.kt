package app.db.dao

import androidx.room.RoomDatabase
import com.calvodex.pam360.core.database.AppDatabaseOpenDelegate

/** The offline cache's DAO, written in the place of the one Room's compiler makes. */
class IgnoreDao_Impl(override val database: RoomDatabase) : IgnoreDao {

    override fun clearOfflineCache() {
        val db = database.openHelper.writableDatabase
        AppDatabaseOpenDelegate.OFFLINE_TABLE_NAMES.forEach { db.execSQL("DELETE FROM `$it`") }
    }
}
