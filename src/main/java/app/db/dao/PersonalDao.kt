package app.db.dao

import androidx.paging.DataSource
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.TelnoVanDetails

/** The DAO of the personal-password tables. */
interface PersonalDao {
    /** The database the DAO works on, as the footers count over it. */
    val database: androidx.room.RoomDatabase

    /** The offline personal categories whose name contains the search text, by name. */
    fun getCategories(searchQuery: String): DataSource.Factory<Int, TelnoVanDetails>

    /** Keeps a category with its form's fields and one of its accounts for offline use. */
    suspend fun update(
        category: TelnoVanDetails,
        defaultFields: List<TelnoVanDefaultField>,
        customFields: List<TelnoVanCustomField>,
        account: OfflinePersonalAccountDetails
    )
}
