package app.db.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.calvodex.pam360.data.model.UserDetails

/** The signed-in user's insert adapter for the in-memory database (7): one row per user id. */
class EntityInserter(val dao: ResourceDaoImpl, val kind: Int) : EntityInsertAdapter<UserDetails>() {

    override fun createQuery(): String = "INSERT OR REPLACE INTO in_memory_user (ID, USERPASSWORD) VALUES (?, ?)"

    override fun bind(statement: SQLiteStatement, entity: UserDetails) {
        statement.bindText(1, entity.userId)
        entity.password.value?.let { statement.bindText(2, it) } ?: statement.bindNull(2)
    }
}
