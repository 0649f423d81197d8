package dbutil

import androidx.room.RoomDatabase

/** Runs database work as one transaction. */
object RoomTransactionHelper {
    fun execute(database: RoomDatabase, operation: Runnable) = database.runInTransaction(operation)
}
