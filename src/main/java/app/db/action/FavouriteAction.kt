package app.db.action

import androidx.sqlite.SQLiteConnection

/** The in-memory account DAO's bodies, merged: [kind] 2 drops the account from the list (an unmarked favourite). */
class FavouriteAction(private val accountId: String, private val kind: Int) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        connection.prepare("DELETE FROM in_memory_account_metas WHERE ID = ?").use {
            it.bindText(1, accountId)
            it.step()
        }
    }
}
