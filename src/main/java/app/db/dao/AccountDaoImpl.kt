/*
 * Stores and reads personal accounts, advanced-search personal accounts and personal categories
 * through a Room database. Each write runs its adapter or SQL inside performSuspending on a
 * writable connection in one transaction, so a batch is written as a whole or not at all.
 * Single-value reads use a read-only connection with no transaction. Each paged getter hands
 * pagedQuery its SQL, the table to watch for changes and a query type, and each one orders by
 * rowid.
 */
package app.db.dao

import data.InsertAdapter
import data.UpdateAdapter
import androidx.paging.DataSource
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanDetails

public class AccountDaoImpl(
    public val database: RoomDatabase
) {
    public val accountInserter: InsertAdapter

    public val resourceInserter: InsertAdapter

    public val categoryInserter: InsertAdapter

    public val tagUpdater: UpdateAdapter

    public val sortUpdater: UpdateAdapter

    init {
        // The adapters are built once per DAO and reused by every call below.
        accountInserter = InsertAdapter(15)
        resourceInserter = InsertAdapter(16)
        categoryInserter = InsertAdapter(17)
        tagUpdater = UpdateAdapter(1)
        sortUpdater = UpdateAdapter(2)
    }

    public suspend fun insertOrReplace(accounts: List<PersonalAccountDetails>) {
        // The whole list goes through accountInserter inside one transaction, and the insert
        // receives the connection that performSuspending opened.
        performSuspending(this.database, false, true) { accountInserter.insert(it, accounts) }
    }

    public suspend fun insertOrReplaceAdvancedSearch(accounts: List<AdvancedSearchPersonalAccountDetails>) {
        performSuspending(this.database, false, true) { resourceInserter.insert(it, accounts) }
    }

    public suspend fun insertCategories(categories: List<TelnoVanDetails>) {
        performSuspending(this.database, false, true) { categoryInserter.insert(it, categories) }
    }

    public suspend fun deleteCategories() {
        // Stepping the prepared DELETE once removes every row of personal_categories. use closes
        // the statement even if step throws.
        performSuspending(this.database, false, true) { connection -> connection.prepare("DELETE FROM personal_categories").use { it.step() } }
    }

    public suspend fun deleteAll() {
        performSuspending(this.database, false, true, DaoAction(9))
    }

    /** The personal accounts of the open category, in the order the server gave them. */
    public fun getMemoryAccountsDataSource(): DataSource.Factory<Int, PersonalAccountDetails> =
        pagedQuery(database, "SELECT * FROM personal_accounts ORDER BY rowid", arrayOf("personal_accounts"), 5)

    /** The personal accounts that an advanced search found, in the order the server gave them. */
    public fun getAdvancedSearchMemoryAccountsDataSource(): DataSource.Factory<Int, PersonalAccountDetails> =
        pagedQuery(database, "SELECT * FROM advanced_search_personal_accounts ORDER BY rowid", arrayOf("advanced_search_personal_accounts"), 6)

    /** The personal categories, in the order the server gave them. */
    public fun getCategories(): DataSource.Factory<Int, TelnoVanDetails> =
        pagedQuery(database, "SELECT * FROM personal_categories ORDER BY rowid", arrayOf("personal_categories"), 3)

    /** One personal account of the open category, or with [advancedSearch] of the search's results, by its id. */
    public suspend fun getAccount(accountId: String, advancedSearch: Boolean): PersonalAccountDetails? =
        performSuspending(this.database, true, false) { connection ->
            val table = if (advancedSearch) "advanced_search_personal_accounts" else "personal_accounts"
            // The table name comes only from the boolean above, so just two fixed names can reach
            // the SQL. The id is bound as a parameter.
            connection.prepare("SELECT CATEGORYID, ACCOUNTID, ACCOUNTISFAVOURITE, ACCOUNTTAGS, ACCOUNTRAW, ACCOUNTSORTFIELD FROM $table WHERE ACCOUNTID = ?").use {
                it.bindText(1, accountId)
                // bindText counts from 1, while getText and getLong count from 0 in SELECT order.
                // Only the first matching row is read. Any nonzero ACCOUNTISFAVOURITE becomes
                // true, so 1 and 2 both give true. With no match, step returns false and the
                // result is null.
                if (it.step()) PersonalAccountDetails(it.getText(0), it.getText(1), it.getLong(2) != 0L, it.getText(3), it.getText(4), it.getText(5)) else null
            }
        }

    public suspend fun getMemoryAccountsCount(): Int = performSuspending(this.database, true, false, DaoAction(10))

    public suspend fun getSearchResultAdvancedSearchMemoryAccountsCount(): Int = performSuspending(this.database, true, false, DaoAction(11))
}
