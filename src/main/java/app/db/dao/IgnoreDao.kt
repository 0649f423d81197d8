package app.db.dao

import androidx.room.RoomDatabase

/** The offline cache's DAO (enterprise resources and personal passwords kept for offline use). */
interface IgnoreDao {
    val database: RoomDatabase

    /** Empties every table of the offline cache. */
    fun clearOfflineCache()
}
