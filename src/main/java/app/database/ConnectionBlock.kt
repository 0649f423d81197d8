package app.database

import androidx.sqlite.SQLiteConnection

/**
 * The lists' footer counts, merged as Room's DAO bodies are: [kind] 6 the in-memory account metas,
 * 8 the offline personal categories, 29 the personal accounts that a personal search found.
 */
class ConnectionBlock(private val kind: Int) : (SQLiteConnection) -> Int {
    override fun invoke(connection: SQLiteConnection): Int = countRows(
        connection,
        when (kind) {
            6 -> "in_memory_account_metas"
            8 -> "personal_categories"
            else -> "advanced_search_personal_accounts"
        }
    )
}

/** The number of rows in [table]. */
fun countRows(connection: SQLiteConnection, table: String): Int =
    connection.prepare("SELECT COUNT(*) FROM $table").use { if (it.step()) it.getLong(0).toInt() else 0 }
