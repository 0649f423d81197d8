package app.db.dao

import data.InsertAdapter
import mapper.CountMapper
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.paging.DataSource
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails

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

    /** A personal search result by its id, and its row written back: the search's favourite mark. */
    public suspend fun getAccount(accountId: String): AdvancedSearchPersonalAccountDetails? =
        AccountDaoImpl(database).getAccount(accountId, true)?.run { AdvancedSearchPersonalAccountDetails(categoryId, id, isFavourite, tags, raw, sortField) }

    public suspend fun addAccount(account: AdvancedSearchPersonalAccountDetails) =
        AccountDaoImpl(database).insertOrReplaceAdvancedSearch(listOf(account))

    /** Stores [accounts] as the account metas that the accounts list pages over. */
    public suspend fun insertAccounts(accounts: List<AccountMeta>) {
        performSuspending(this.database, false, true) { connection -> transactionRunner.insert(connection, accounts) }
    }

    /** The account metas, by name. */
    public fun getAccounts(): DataSource.Factory<Int, AccountMeta> =
        pagedQuery(database, "SELECT * FROM in_memory_account_metas ORDER BY NAME COLLATE NOCASE", arrayOf("in_memory_account_metas"), 0)

    /** The account metas whose name holds [query], by name. */
    public fun searchAccounts(query: String): DataSource.Factory<Int, AccountMeta> =
        pagedQuery(database, "SELECT * FROM in_memory_account_metas WHERE NAME LIKE '%' || ? || '%' ORDER BY NAME COLLATE NOCASE", arrayOf("in_memory_account_metas"), 0, query)
}
