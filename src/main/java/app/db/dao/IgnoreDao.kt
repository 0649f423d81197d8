package app.db.dao

import com.calvodex.pam360.data.db.OfflineAccountWithCustomFields
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import com.calvodex.pam360.data.db.FavouriteMapper
import com.calvodex.pam360.data.db.OfflineAccountCustomFieldDetail
import com.calvodex.pam360.data.db.OfflineAccountDetail
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.data.db.OfflineResourceGroupDetails
import com.calvodex.pam360.data.db.OfflineResourceGroupSubGroups
import com.calvodex.pam360.data.db.ResourceGroupSubGroupsMapper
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

    /** A kept account with its custom fields (offline). */
    suspend fun getAccountDetailsWithCustomFields(accountId: String): OfflineAccountWithCustomFields

    /** The kept password of [passwordId], if it was kept (offline). */
    suspend fun getOfflinePassword(passwordId: String): OfflinePasswordDetail?

    /** The accounts of a resource kept for offline use, by name. */
    suspend fun getOfflineResourceAccounts(resourceId: String): List<com.calvodex.pam360.data.model.AccountMeta>

    /** How many kept personal accounts of [categoryId] hold [query] (offline). */
    suspend fun getOfflineAccountCount(categoryId: String, query: String): Int

    /** The kept personal accounts of [categoryId] that hold [query], in their sort order. */
    suspend fun getOfflineAccounts(categoryId: String, query: String): List<OfflinePersonalAccountDetails>

    suspend fun insertAudit(audit: OfflineAudit)

    suspend fun getAllAudits(): List<OfflineAudit>

    /** Deletes these stored audits, once the server has them. */
    suspend fun deleteAudits(audits: List<OfflineAudit>)

    suspend fun insertPersonalCategories(vararg categories: TelnoVanDetails)

    /** The same for a list, as the personal download hands them. */
    suspend fun insertPersonalCategories(categories: List<TelnoVanDetails>) = insertPersonalCategories(*categories.toTypedArray())

    suspend fun insertTelnoVanDefaultFields(fields: List<TelnoVanDefaultField>)

    suspend fun insertTelnoVanCustomFields(fields: List<TelnoVanCustomField>)

    suspend fun insertPersonalAccounts(accounts: List<OfflinePersonalAccountDetails>)

    suspend fun isCategoryAvailable(categoryId: String): Boolean

    suspend fun getDefaultAvailableCategory(): TelnoVanDetails?

    suspend fun getOfflineResourcesCountBasedonFilter(orgId: String, filterName: String): Int

    /** Resources of a resource group, which the cache maps as it maps a filter's. */
    suspend fun getOfflineResourcesBasedOnGroupId(orgId: String, groupId: String, limit: Int, offset: Int): List<OfflineResourceMeta>

    suspend fun getOfflineResourcesCountBasedOnGroupId(orgId: String, groupId: String): Int

    /** Every resource saved for offline use in the organisation, by name. */
    suspend fun getAllMySavedAccounts(orgId: String, limit: Int, offset: Int): List<OfflineResourceMeta>

    suspend fun getAllMySavedAccountsCount(orgId: String): Int

    /** An advanced search's page: the query selects offline_resources rows. */
    suspend fun getResourcesInSearchByOfflineQuery(query: SupportSQLiteQuery): List<OfflineResourceMeta>

    /** An advanced search's match count: the query selects one number. */
    suspend fun getResourcesCountInSearchByOfflineQuery(query: SupportSQLiteQuery): Int

    /** The default fields of an offline personal category, in their order. */
    suspend fun telnoVan(categoryId: String): List<TelnoVanDefaultField>

    /** The custom fields of an offline personal category, in their order. */
    suspend fun telnoVanFields(categoryId: String): List<TelnoVanCustomField>

    /** The sub groups cached under a parent key (see LoadResourceGroupsCoroutine), for one organisation. */
    suspend fun getResourceGroupSubGroups(groupId: String, orgId: String): List<OfflineResourceGroupSubGroups>

    /** Caches groups and their place under a parent, in one transaction. */
    suspend fun insertResourceGroupDetails(details: List<OfflineResourceGroupDetails>, subGroups: List<ResourceGroupSubGroupsMapper>)

    /** Empties the personal passwords' offline copy (categories, their fields and accounts). */
    fun clearPersonalCache()
}
