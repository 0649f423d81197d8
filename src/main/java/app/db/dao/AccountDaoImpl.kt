package app.db.dao

import data.InsertAdapter
import data.UpdateAdapter
import room.RoomDatabase

public class AccountDaoImpl(
    public val database: RoomDatabase
) {
    public val accountInserter: InsertAdapter

    public val resourceInserter: InsertAdapter

    public val categoryInserter: InsertAdapter

    public val tagUpdater: UpdateAdapter

    public val sortUpdater: UpdateAdapter

    /**
     * Every adapter is created once with the DAO and reused for each write. Each receives its own
     * number.
     */
    init {
        accountInserter = InsertAdapter(15)
        resourceInserter = InsertAdapter(16)
        categoryInserter = InsertAdapter(17)
        tagUpdater = UpdateAdapter(1)
        sortUpdater = UpdateAdapter(2)
    }
}
