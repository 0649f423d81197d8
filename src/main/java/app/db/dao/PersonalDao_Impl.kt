/*
 * A hand-written Room DAO for the personal tables. The category search returns a paged factory
 * over one query. update writes a category, its form's default and custom fields and one account
 * in a single suspending database call. Each insert after the category goes through write, which
 * binds arguments by their Kotlin type, steps the statement once and closes it.
 */
package app.db.dao

import androidx.paging.DataSource
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.TelnoVanDetails
import app.accountstatus.PersonalTypeConverters
import data.InsertAdapter

/** The personal tables' DAO, written in the place of the one Room's compiler makes. */
class PersonalDao_Impl(override val database: RoomDatabase) : PersonalDao {

    /**
     * The search text sits between two wildcards, so an empty text matches every category, and a %
     * or _ in it acts as a wildcard. Rows are ordered by name with case ignored.
     */
    override fun getCategories(searchQuery: String): DataSource.Factory<Int, TelnoVanDetails> = pagedQuery(
        database, "SELECT * FROM personal_categories WHERE CATEGORYNAME LIKE '%' || ? || '%' ORDER BY CATEGORYNAME COLLATE NOCASE",
        arrayOf("personal_categories"), 2, searchQuery
    )

    /**
     * The flags ask for a writable connection inside one transaction, so an exception in any
     * insert rolls back all of them.
     */
    override suspend fun update(
        category: TelnoVanDetails,
        defaultFields: List<TelnoVanDefaultField>,
        customFields: List<TelnoVanCustomField>,
        account: OfflinePersonalAccountDetails
    ): Unit = performSuspending(database, false, true) { connection ->
        InsertAdapter(17).insert(connection, category)
        // INSERT OR REPLACE overwrites a field already stored under the same key instead of
        // failing.
        defaultFields.forEach {
            connection.write(
                "INSERT OR REPLACE INTO personal_category_default_fields (NAME, LABEL, TYPE, ISMANDATORY, CATEGORY_ID, PRIORITY) VALUES (?, ?, ?, ?, ?, ?)",
                it.name, it.label, it.type, it.isMandatory, it.categoryId, it.priority
            )
        }
        customFields.forEach {
            connection.write(
                "INSERT OR REPLACE INTO personal_category_custom_fields (NAME, DESCRIPTION, LABEL, TYPE, VALUE, ISMANDATORY, CATEGORY_ID, PRIORITY) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                it.name, it.description, it.label, it.type, it.value, it.isMandatory, it.categoryId, it.priority
            )
        }
        // The raw data is stored in the form the registered converter gives it; the !! throws when
        // the database has no such converter.
        connection.write(
            "INSERT OR REPLACE INTO personal_accounts (CATEGORYID, ACCOUNTID, ACCOUNTTAGS, ACCOUNTISFAVOURITE, ACCOUNTRAW, ACCOUNTSORTFIELD) VALUES (?, ?, ?, ?, ?, ?)",
            account.categoryId, account.id, account.tags, account.isFavourite,
            database.getTypeConverter(PersonalTypeConverters::class.java)!!.fromSecureData(account.raw), account.sortField
        )
    }

    /** Runs [sql] with [args] bound in order. */
    private fun SQLiteConnection.write(sql: String, vararg args: Any?) = prepare(sql).use { statement ->
        args.forEachIndexed { index, value ->
            when (value) {
                // Parameter places start at 1, hence index + 1. Booleans and Ints bind as numbers;
                // anything else binds as its toString text, so 5L binds "5".
                null -> statement.bindNull(index + 1)
                is Boolean -> statement.bindBoolean(index + 1, value)
                is Int -> statement.bindLong(index + 1, value.toLong())
                else -> statement.bindText(index + 1, value.toString())
            }
        }
        statement.step()
    }
}
