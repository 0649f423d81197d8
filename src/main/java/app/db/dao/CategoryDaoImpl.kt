package app.db.dao

import data.InsertAdapter
import room.RoomDatabase
import util.performSuspending

public class CategoryDaoImpl(
    public val database: RoomDatabase
) {
    public val accountWriter: InsertAdapter

    public val categoryWriter: InsertAdapter

    public val tagWriter: InsertAdapter

    public val resourceWriter: InsertAdapter

    init {
        accountWriter = InsertAdapter(18)
        categoryWriter = InsertAdapter(19)
        tagWriter = InsertAdapter(20)
        // resourceWriter is the only writer built with a reference to this DAO.
        resourceWriter = InsertAdapter(this, 21)
    }

    public suspend fun clearAll() {
        // Clears the data through the database's suspending helper, and suspends until it
        // completes.
        performSuspending(this.database, false, true, DaoAction(4))
    }
}
