package app.db.dao

import data.InsertAdapter
import data.UpdateAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.core.model.response.PersonalAccountDetails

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

    public suspend fun insertOrReplace(accounts: List<PersonalAccountDetails>) {
        performSuspending(this.database, false, true) { accountInserter.insert(it, accounts) }
    }

    public suspend fun insertOrReplaceAdvancedSearch(accounts: List<AdvancedSearchPersonalAccountDetails>) {
        performSuspending(this.database, false, true) { resourceInserter.insert(it, accounts) }
    }

    public suspend fun deleteAll() {
        performSuspending(this.database, false, true, DaoAction(9))
    }
}
