package app.db.dao

import androidx.sqlite.SQLiteConnection

/** The in-memory account's favourite flag set to [isFavourite] (a DAO body). */
class FavouriteTransaction(private val isFavourite: Boolean, private val accountId: String) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        connection.prepare("UPDATE in_memory_account_metas SET IS_FAVOURITE = ? WHERE ID = ?").use {
            it.bindLong(1, if (isFavourite) 1L else 0L)
            it.bindText(2, accountId)
            it.step()
        }
    }
}
