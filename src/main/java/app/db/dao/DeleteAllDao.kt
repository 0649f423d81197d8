package app.db.dao

import data.InsertAdapter
import mapper.CountMapper
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

public class DeleteAllDao(
    public val database: RoomDatabase
) {
    public val transactionRunner: InsertAdapter

    init {
        // Unlike the other adapters, this one also receives the DAO itself.
        transactionRunner = InsertAdapter(this, 6)
    }

    public suspend fun deleteAll() {
        // Suspends until the delete finishes on the database.
        performSuspending(this.database, false, true, CountMapper(5))
    }
}
