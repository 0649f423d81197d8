package app.db.dao

import androidx.room.RoomDatabase
import com.calvodex.pam360.data.db.FavouriteMapper
import com.calvodex.pam360.data.db.OfflineAccountCustomFieldDetail
import com.calvodex.pam360.data.db.OfflineAccountDetail
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.data.db.OfflinePasswordDetail
import com.calvodex.pam360.data.db.OfflineResourceCustomFieldDetail
import com.calvodex.pam360.data.db.OfflineResourceDetail
import com.calvodex.pam360.data.db.OfflineResourceMeta
import com.calvodex.pam360.data.db.ResourceMapper
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.TelnoVanDetails

/** The offline cache's DAO (enterprise resources and personal passwords kept for offline use) and the stored audits. */
interface IgnoreDao {
    val database: RoomDatabase

    /** Empties every table of the offline cache. */
    fun clearOfflineCache()

    /** One page of a download: its resources, accounts, passwords, custom fields, filter rows and favourites. */
    suspend fun addOfflineResource(
        resources: List<OfflineResourceDetail>,
        resourceCustomFields: List<OfflineResourceCustomFieldDetail>,
        accounts: List<OfflineAccountDetail>,
        accountCustomFields: List<OfflineAccountCustomFieldDetail>,
        passwords: List<OfflinePasswordDetail>,
        mappers: List<ResourceMapper>,
        favourites: List<FavouriteMapper>
    )

    /** The organisation's resources kept under a filter (or group), a page at a time. */
    suspend fun getOfflineResouresBasedOnFilter(orgId: String, filterName: String, limit: Int, offset: Int): List<OfflineResourceMeta>

    suspend fun isFavouritePassword(resourceId: String): Boolean

    suspend fun insertAudit(audit: OfflineAudit)

    suspend fun getAllAudits(): List<OfflineAudit>

    /** Deletes the stored audits, once the server has them. */
    suspend fun deleteAll()

    suspend fun insertPersonalCategories(vararg categories: TelnoVanDetails)

    suspend fun insertTelnoVanDefaultFields(fields: List<TelnoVanDefaultField>)

    suspend fun insertTelnoVanCustomFields(fields: List<TelnoVanCustomField>)

    suspend fun insertPersonalAccounts(accounts: List<OfflinePersonalAccountDetails>)

    suspend fun isCategoryAvailable(categoryId: String): Boolean

    suspend fun getDefaultAvailableCategory(): TelnoVanDetails?
}
