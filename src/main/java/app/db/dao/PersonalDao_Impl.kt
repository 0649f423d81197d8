package app.db.dao

import androidx.paging.DataSource
import androidx.room.RoomDatabase
import com.calvodex.pam360.data.model.TelnoVanDetails

/** The personal tables' DAO, written in the place of the one Room's compiler makes. */
class PersonalDao_Impl(private val database: RoomDatabase) : PersonalDao {

    override fun getCategories(searchQuery: String): DataSource.Factory<Int, TelnoVanDetails> = pagedQuery(
        database, "SELECT * FROM personal_categories WHERE CATEGORYNAME LIKE '%' || ? || '%' ORDER BY CATEGORYNAME COLLATE NOCASE",
        arrayOf("personal_categories"), 2, searchQuery
    )
}
