package app.db.dao

import androidx.paging.DataSource
import com.calvodex.pam360.data.model.TelnoVanDetails

/** The DAO of the personal-password tables. */
interface PersonalDao {
    /** The offline personal categories whose name contains the search text, by name. */
    fun getCategories(searchQuery: String): DataSource.Factory<Int, TelnoVanDetails>
}
