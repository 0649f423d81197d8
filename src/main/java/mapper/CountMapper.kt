package mapper

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/** The in-memory account DAO's body: 5 deletes every account meta. */
class CountMapper(val kind: Int) : Function1<SQLiteConnection, Unit> {
    override fun invoke(connection: SQLiteConnection) = connection.execSQL("DELETE FROM in_memory_account_metas")
}
