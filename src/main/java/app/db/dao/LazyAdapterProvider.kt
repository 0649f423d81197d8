package app.db.dao

import androidx.room.RoomDatabase
import app.accountstatus.AccountPasswordStatusFactory

/** Hands a DAO the database's type converter on first use: 2 the account password status converter. */
class LazyAdapterProvider(val database: RoomDatabase, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = database.getTypeConverter(AccountPasswordStatusFactory::class.java)
}
