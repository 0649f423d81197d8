package app.db.dao

import androidx.paging.DataSource
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

/**
 * A list's pages over one query, as Room's compiler makes them for a DAO method that returns a
 * DataSource.Factory: each source is an [AccountPagingSource] whose queryType picks the row mapping,
 * made invalid by a change to any of the tables.
 */
internal fun <T : Any> pagedQuery(
    database: RoomDatabase,
    sql: String,
    tables: Array<String>,
    queryType: Int,
    vararg args: String
) = object : DataSource.Factory<Int, T>() {
    @Suppress("UNCHECKED_CAST")
    override fun create(): DataSource<Int, T> {
        val query = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { index, value -> query.bindString(index + 1, value) }
        return AccountPagingSource(database, query, tables, queryType) as DataSource<Int, T>
    }
}
