package app.database.dao

import androidx.sqlite.SQLiteConnection
import app.database.countRows

/**
 * The in-memory lists' footer counts, merged as Room's DAO bodies are: [kind] 0 the personal
 * categories, 1 the personal accounts, 3 the resources that an enterprise search found.
 */
class CountBlock(private val kind: Int) : (SQLiteConnection) -> Int {
    override fun invoke(connection: SQLiteConnection): Int = countRows(
        connection,
        when (kind) {
            0 -> "personal_categories"
            1 -> "personal_accounts"
            else -> "in_memory_advanced_search_resource_mapper"
        }
    )
}
