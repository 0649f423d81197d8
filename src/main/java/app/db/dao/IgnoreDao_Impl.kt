/*
 * Serves the offline cache from the Room database's writable SupportSQLiteDatabase, with every
 * value bound as a parameter and cursor columns mapped by position into the cache's model classes.
 * Writes that span several rows or tables run inside database.runInTransaction, so a failure part
 * way leaves none of that batch. The suspending methods move their work to Dispatchers.IO through
 * io, while the two clear methods run on the caller's thread. Sealed values (custom field values,
 * kept passwords and personal accounts' raw data) pass through PersonalTypeConverters in both
 * directions. Resource listings and counts are drawn from resource_group_resources, which holds
 * filter and group mappings alike.
 */
package app.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import app.accountstatus.PersonalTypeConverters
import com.calvodex.pam360.core.database.AppDatabaseOpenDelegate
import com.calvodex.pam360.data.db.FavouriteMapper
import com.calvodex.pam360.data.db.OfflineAccountCustomFieldDetail
import com.calvodex.pam360.data.db.OfflineAccountDetail
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.data.db.OfflineResourceGroupDetails
import com.calvodex.pam360.data.db.OfflineResourceGroupSubGroups
import com.calvodex.pam360.data.db.ResourceGroupSubGroupsMapper
import com.calvodex.pam360.data.model.ResourceGroupDetail
import com.calvodex.pam360.data.db.OfflinePasswordDetail
import com.calvodex.pam360.data.db.OfflineResourceCustomFieldDetail
import com.calvodex.pam360.data.db.OfflineResourceDetail
import com.calvodex.pam360.data.db.OfflineResourceMeta
import com.calvodex.pam360.data.db.ResourceMapper
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.PersonalFieldType
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.util.ResourceType
import com.calvodex.pam360.data.db.OfflineAccountWithCustomFields
import com.calvodex.pam360.data.model.AccountPasswordStatus
import com.calvodex.pam360.data.model.CustomFieldType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The offline cache's DAO, written in the place of the one Room's compiler makes. Values always go
 * in as bound parameters; sealed values (SecureData) through the database's converter.
 */
class IgnoreDao_Impl(override val database: RoomDatabase) : IgnoreDao {

    /**
     * A getter, so each use fetches the writable database from the open helper instead of keeping
     * one in a field.
     */
    private val db: SupportSQLiteDatabase get() = database.openHelper.writableDatabase
    /**
     * The PersonalTypeConverters instance registered with the database; the !! makes any
     * sealed-value read or write throw if none is registered.
     */
    private val converters get() = database.getTypeConverter(PersonalTypeConverters::class.java)!!

    /**
     * Runs a blocking database call on Dispatchers.IO and hands its value back to the suspended
     * caller.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /**
     * Starts before the first row and maps each row with row until moveToNext returns false, so an
     * empty result gives an empty list; use closes the cursor even when a mapping throws.
     */
    private fun <T> Cursor.rows(row: Cursor.() -> T): List<T> = use { generateSequence { if (moveToNext()) row() else null }.toList() }

    /**
     * Flags are stored as integers, true as 1 and false as 0, and the reads below turn them back
     * with == 1 or != 0.
     */
    private fun Boolean.bit() = if (this) 1 else 0

    /**
     * Empties each table named in AppDatabaseOpenDelegate.OFFLINE_TABLE_NAMES within one
     * transaction, so either all of them are cleared or none are; the names are backtick-quoted
     * because they go into the SQL text.
     */
    override fun clearOfflineCache() {
        database.runInTransaction {
            AppDatabaseOpenDelegate.OFFLINE_TABLE_NAMES.forEach { db.execSQL("DELETE FROM `$it`") }
        }
    }

    override suspend fun addOfflineResource(
        resources: List<OfflineResourceDetail>,
        resourceCustomFields: List<OfflineResourceCustomFieldDetail>,
        accounts: List<OfflineAccountDetail>,
        accountCustomFields: List<OfflineAccountCustomFieldDetail>,
        passwords: List<OfflinePasswordDetail>,
        mappers: List<ResourceMapper>,
        favourites: List<FavouriteMapper>
    ) = io {
        // One transaction for the whole page, so resources, accounts, passwords and mappings are
        // all stored together or not at all.
        database.runInTransaction {
            // RESOURCE_TYPE is stored as the enum's name, which resourceMeta turns back through
            // ResourceType.fromResourceType; OR REPLACE lets a row that clashes with a stored key
            // take its place.
            resources.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO offline_resources (RESOURCE_ID, RESOURCE_NAME, RESOURCE_DESCRIPTION, RESOURCE_TYPE, DNS_NAME, " +
                        "PASSWORD_POLICY, DEPARTMENT, LOCATION, RESOURCE_URL, RESOURCE_OWNER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    arrayOf(it.resourceId, it.resourceName, it.resourceDescription, it.resourceType.name, it.dnsName,
                        it.passwordPolicy, it.department, it.location, it.resourceUrl, it.resourceOwner)
                )
            }
            // The field's sealed value goes through fromSecureData; this is a plain INSERT, so a
            // unique-key clash here fails the statement and rolls back the whole page.
            resourceCustomFields.forEach {
                db.execSQL(
                    "INSERT INTO offline_resources_custom_fields (RESOURCE_ID, FIELD_TYPE, COLUMN_NAME, FIELD_LABEL, FIELD_VALUE) VALUES (?, ?, ?, ?, ?)",
                    arrayOf(it.resourceId, it.fieldType.name, it.columnName, it.fieldLabel, converters.fromSecureData(it.secureData))
                )
            }
            // The autologon list is joined with commas into one column, which
            // getAccountDetailsWithCustomFields splits again, and a null list stays NULL; all six
            // flags go in as 1/0.
            accounts.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO offline_accounts (ACCOUNT_ID, RESOURCE_ID, ACCOUNT_NAME, PASSWORD_ID, PASSWORD_STATUS, " +
                        "IS_REASON_REQUIRED, IS_FAVOURITE, IS_TICKETID_REQD, IS_TICKETID_REQD_ACW, IS_TICKETID_REQD_MANDATORY, DESCRIPTION, " +
                        "AUTOLOGON_STATUS, AUTOLOGON_LIST, IS_TOTP_CONFIGURED, TOTP_VALIDITY, LAST_ACCESSED_TIME, LAST_MODIFIED_TIME) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    arrayOf(it.accountId, it.resourceId, it.accountName, it.passwordId, it.passwordStatus.raw, it.isReasonRequired.bit(),
                        it.isFavourite.bit(), it.isTicketIdReqd.bit(), it.isTicketIdReqdAcw.bit(), it.isTicketIdReqdMandatory.bit(),
                        it.description, it.autoLogonStatus, it.autoLogonList?.joinToString(","), it.isTotpConfigured.bit(),
                        it.totpValidity, it.lastAccessedTime, it.lastModifiedTime)
                )
            }
            accountCustomFields.forEach {
                db.execSQL(
                    "INSERT INTO offline_accounts_custom_fields (ACCOUNT_ID, FIELD_TYPE, COLUMN_NAME, FIELD_LABEL, FIELD_VALUE) VALUES (?, ?, ?, ?, ?)",
                    arrayOf(it.accountId, it.fieldType.name, it.columnName, it.fieldLabel, converters.fromSecureData(it.secureData))
                )
            }
            // The password is sealed through the converter and read back by getOfflinePassword,
            // which looks it up by PASSWORD_ID.
            passwords.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO offline_passwords (ACCOUNT_ID, PASSWORD_ID, PASSWORD) VALUES (?, ?, ?)",
                    arrayOf(it.accountId, it.passwordId, converters.fromSecureData(it.password))
                )
            }
            // These mapping rows are what the filter, group and saved-account listings join on, so
            // a resource with no mapping row never appears in them.
            mappers.forEach {
                db.execSQL("INSERT INTO resource_group_resources (ORG_ID, GROUP_ID, RESOURCE_ID) VALUES (?, ?, ?)",
                    arrayOf(it.orgId, it.resourceGroupId, it.resourceId))
            }
            // isFavouritePassword counts these rows by RESOURCE_ID.
            favourites.forEach {
                db.execSQL("INSERT OR REPLACE INTO favourite_accounts (RESOURCE_ID, ACCOUNT_ID) VALUES (?, ?)", arrayOf(it.resourceId, it.accountId))
            }
        }
    }

    /**
     * DISTINCT keeps a resource once even if it is mapped more than once under the same org and
     * filter; results are ordered by name and paged, so limit 20 with offset 40 returns rows 41 to
     * 60.
     */
    override suspend fun getOfflineResouresBasedOnFilter(orgId: String, filterName: String, limit: Int, offset: Int) = io {
        db.query(
            "SELECT DISTINCT r.RESOURCE_ID, r.RESOURCE_NAME, r.RESOURCE_DESCRIPTION, r.RESOURCE_TYPE FROM offline_resources r " +
                "JOIN resource_group_resources m ON m.RESOURCE_ID = r.RESOURCE_ID WHERE m.ORG_ID = ? AND m.GROUP_ID = ? " +
                "ORDER BY r.RESOURCE_NAME LIMIT ? OFFSET ?",
            arrayOf(orgId, filterName, limit, offset)
        ).rows { resourceMeta() }
    }

    /**
     * Counts from the mapping table alone, with DISTINCT matching the listing's one row per
     * resource; an empty result gives 0.
     */
    override suspend fun getOfflineResourcesCountBasedonFilter(orgId: String, filterName: String) = io {
        db.query(
            "SELECT COUNT(DISTINCT RESOURCE_ID) FROM resource_group_resources WHERE ORG_ID = ? AND GROUP_ID = ?", arrayOf(orgId, filterName)
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Groups are stored in the same mapping table under GROUP_ID, so the group id is passed where
     * a filter name goes.
     */
    override suspend fun getOfflineResourcesBasedOnGroupId(orgId: String, groupId: String, limit: Int, offset: Int) =
        getOfflineResouresBasedOnFilter(orgId, groupId, limit, offset)

    override suspend fun getOfflineResourcesCountBasedOnGroupId(orgId: String, groupId: String) = getOfflineResourcesCountBasedonFilter(orgId, groupId)

    /**
     * Every resource with any mapping in the organisation; DISTINCT shows a resource that sits in
     * several filters only once.
     */
    override suspend fun getAllMySavedAccounts(orgId: String, limit: Int, offset: Int) = io {
        db.query(
            "SELECT DISTINCT r.RESOURCE_ID, r.RESOURCE_NAME, r.RESOURCE_DESCRIPTION, r.RESOURCE_TYPE FROM offline_resources r " +
                "JOIN resource_group_resources m ON m.RESOURCE_ID = r.RESOURCE_ID WHERE m.ORG_ID = ? ORDER BY r.RESOURCE_NAME LIMIT ? OFFSET ?",
            arrayOf(orgId, limit, offset)
        ).rows { resourceMeta() }
    }

    override suspend fun getAllMySavedAccountsCount(orgId: String) = io {
        db.query("SELECT COUNT(DISTINCT RESOURCE_ID) FROM resource_group_resources WHERE ORG_ID = ?", arrayOf(orgId))
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * The caller builds this query, so columns are found by name rather than position; its SELECT
     * must return these four, or getColumnIndexOrThrow throws.
     */
    override suspend fun getResourcesInSearchByOfflineQuery(query: SupportSQLiteQuery) = io {
        db.query(query).rows {
            OfflineResourceMeta(getString(getColumnIndexOrThrow("RESOURCE_ID")), getString(getColumnIndexOrThrow("RESOURCE_NAME")),
                getString(getColumnIndexOrThrow("RESOURCE_DESCRIPTION")),
                ResourceType.fromResourceType(getString(getColumnIndexOrThrow("RESOURCE_TYPE"))) ?: ResourceType.OTHER)
        }
    }

    /**
     * Takes the first column of the first row; a query that returns no rows gives 0.
     */
    override suspend fun getResourcesCountInSearchByOfflineQuery(query: SupportSQLiteQuery) = io {
        db.query(query).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Positional mapping for the fixed four-column SELECTs above; ResourceType.OTHER is used
     * whenever fromResourceType returns null.
     */
    private fun Cursor.resourceMeta() =
        OfflineResourceMeta(getString(0), getString(1), getString(2), ResourceType.fromResourceType(getString(3)) ?: ResourceType.OTHER)

    /**
     * True when at least one favourite row exists for the resource, and false when none does.
     */
    override suspend fun isFavouritePassword(resourceId: String) = io {
        db.query("SELECT COUNT(*) FROM favourite_accounts WHERE RESOURCE_ID = ?", arrayOf(resourceId)).use { it.moveToFirst() && it.getInt(0) > 0 }
    }

    override suspend fun getAccountDetailsWithCustomFields(accountId: String) = io {
        // single() throws if accountId has no row, or more than one, in offline_accounts.
        val account = db.query(
            "SELECT RESOURCE_ID, ACCOUNT_ID, ACCOUNT_NAME, PASSWORD_STATUS, LAST_ACCESSED_TIME, IS_TICKETID_REQD_ACW, DESCRIPTION, " +
                "LAST_MODIFIED_TIME, IS_TICKETID_REQD_MANDATORY, IS_TICKETID_REQD, IS_REASON_REQUIRED, PASSWORD_ID, IS_FAVOURITE, " +
                "AUTOLOGON_STATUS, AUTOLOGON_LIST, IS_TOTP_CONFIGURED, TOTP_VALIDITY FROM offline_accounts WHERE ACCOUNT_ID = ?", arrayOf(accountId)
        ).rows {
            // Arguments follow the SELECT's column order, not the table's: flags compare against 1
            // and the comma-joined autologon list is split back into a list, with NULL staying
            // null.
            OfflineAccountDetail(
                getString(0), getString(1), getString(2), AccountPasswordStatus(getString(3)), getString(4), getInt(5) == 1,
                getString(6), getString(7), getInt(8) == 1, getInt(9) == 1, getInt(10) == 1, getString(11), getInt(12) == 1,
                getString(13), getString(14)?.split(","), getInt(15) == 1, getInt(16)
            )
        }.single()
        val customFields = db.query(
            "SELECT ACCOUNT_ID, FIELD_TYPE, COLUMN_NAME, FIELD_LABEL, FIELD_VALUE FROM offline_accounts_custom_fields WHERE ACCOUNT_ID = ?", arrayOf(accountId)
        ).rows {
            // CustomFieldType.valueOf throws on a stored type name that is not in the enum; the
            // value is unsealed through the converter.
            OfflineAccountCustomFieldDetail(getString(0), CustomFieldType.valueOf(getString(1)), getString(2), getString(3), converters.toSecureData(getString(4)))
        }
        OfflineAccountWithCustomFields(account, customFields)
    }

    /**
     * Gives null when no password was kept under this id, and the first match if several were.
     */
    override suspend fun getOfflinePassword(passwordId: String) = io {
        db.query("SELECT ACCOUNT_ID, PASSWORD_ID, PASSWORD FROM offline_passwords WHERE PASSWORD_ID = ?", arrayOf(passwordId))
            .rows { OfflinePasswordDetail(getString(0), getString(1), converters.toSecureData(getString(2))) }.firstOrNull()
    }

    /**
     * The query is bound as a parameter and wrapped in % on both sides, so an empty query counts
     * every account in the category, and % or _ inside it act as wildcards; the match runs against
     * ACCOUNTRAW as the converter stored it.
     */
    override suspend fun getOfflineAccountCount(categoryId: String, query: String) = io {
        db.query("SELECT COUNT(*) FROM personal_accounts WHERE CATEGORYID = ? AND ACCOUNTRAW LIKE '%' || ? || '%'", arrayOf(categoryId, query))
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Sorted by account name without regard to case; flags are read as == 1.
     */
    override suspend fun getOfflineResourceAccounts(resourceId: String) = io {
        db.query(
            "SELECT ACCOUNT_ID, ACCOUNT_NAME, IS_FAVOURITE, IS_REASON_REQUIRED, IS_TICKETID_REQD, IS_TICKETID_REQD_ACW, IS_TICKETID_REQD_MANDATORY, " +
                "PASSWORD_ID, PASSWORD_STATUS, AUTOLOGON_STATUS, DESCRIPTION, IS_TOTP_CONFIGURED, TOTP_VALIDITY FROM offline_accounts " +
                "WHERE RESOURCE_ID = ? ORDER BY ACCOUNT_NAME COLLATE NOCASE", arrayOf(resourceId)
        ).rows {
            com.calvodex.pam360.data.model.AccountMeta(getString(0), getString(1), getInt(2) == 1, getInt(3) == 1, getInt(4) == 1, getInt(5) == 1,
                getInt(6) == 1, getString(7), getString(8), "", getString(9), null, getString(10), getInt(11) == 1, getInt(12))
        }
    }

    /**
     * Uses the same WHERE clause as getOfflineAccountCount, so the list and its count agree; rows
     * are sorted by ACCOUNTSORTFIELD without regard to case, and raw data is unsealed.
     */
    override suspend fun getOfflineAccounts(categoryId: String, query: String) = io {
        db.query(
            "SELECT CATEGORYID, ACCOUNTID, ACCOUNTTAGS, ACCOUNTISFAVOURITE, ACCOUNTRAW, ACCOUNTSORTFIELD FROM personal_accounts " +
                "WHERE CATEGORYID = ? AND ACCOUNTRAW LIKE '%' || ? || '%' ORDER BY ACCOUNTSORTFIELD COLLATE NOCASE", arrayOf(categoryId, query)
        ).rows { OfflinePersonalAccountDetails(getString(0), getString(1), getString(2), getInt(3) == 1, converters.toSecureData(getString(4)), getString(5)) }
    }

    /**
     * ID is left out, so the database fills it; getAllAudits reads it back, and deleteAudits
     * relies on it.
     */
    override suspend fun insertAudit(audit: OfflineAudit) = io {
        db.execSQL(
            "INSERT INTO audit (USER_NAME, LOGIN_USER, USER_ID, ORG_ID, AUDIT_TYPE, OPERATION_TYPE, REASON, ACCOUNT_NAME, RESOURCE_NAME, " +
                "TICKET_ID, OPERATED_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf(audit.userName, audit.loginUser, audit.userId, audit.orgId, audit.auditType, audit.operationType, audit.reason,
                audit.accountName, audit.resourceName, audit.ticketId, audit.operatedTime)
        )
    }

    /**
     * Returned in ID order.
     */
    override suspend fun getAllAudits() = io {
        db.query("SELECT ID, USER_NAME, LOGIN_USER, USER_ID, ORG_ID, AUDIT_TYPE, OPERATION_TYPE, REASON, ACCOUNT_NAME, RESOURCE_NAME, " +
            "TICKET_ID, OPERATED_TIME FROM audit ORDER BY ID").rows {
            // The constructor takes seven values; the id and the last four columns are set on the
            // object afterwards.
            OfflineAudit(getString(1), getString(2), getString(3), getString(4), getString(5), getString(6), getString(7)).also {
                it.id = getInt(0)
                it.accountName = getString(8)
                it.resourceName = getString(9)
                it.ticketId = getString(10)
                it.operatedTime = getString(11)
            }
        }
    }

    /**
     * Deletes by id alone, so the audits passed in must carry the ids that getAllAudits read.
     */
    override suspend fun deleteAudits(audits: List<OfflineAudit>) = io { audits.forEach { db.execSQL("DELETE FROM audit WHERE ID = ?", arrayOf(it.id)) } }

    /**
     * OR REPLACE lets a category whose key is already stored be overwritten; isDefault goes in as
     * 1/0.
     */
    override suspend fun insertPersonalCategories(vararg categories: TelnoVanDetails) = io {
        categories.forEach {
            db.execSQL(
                "INSERT OR REPLACE INTO personal_categories (CATEGORYICON, CATEGORYID, CATEGORYNAME, ISDEFAULTCATEGORY, CATEGORYTYPE) VALUES (?, ?, ?, ?, ?)",
                arrayOf(it.icon, it.id, it.name, it.isDefault.bit(), it.type)
            )
        }
    }

    /**
     * A null isMandatory stays NULL, and telnoVan reads it back as null rather than false.
     */
    override suspend fun insertTelnoVanDefaultFields(fields: List<TelnoVanDefaultField>) = io {
        database.runInTransaction {
            fields.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO personal_category_default_fields (NAME, LABEL, TYPE, ISMANDATORY, CATEGORY_ID, PRIORITY) VALUES (?, ?, ?, ?, ?, ?)",
                    arrayOf(it.name, it.label, it.type, it.isMandatory?.bit(), it.categoryId, it.priority)
                )
            }
        }
    }

    /**
     * Stored the same way as the default fields, with isMandatory kept NULL when null.
     */
    override suspend fun insertTelnoVanCustomFields(fields: List<TelnoVanCustomField>) = io {
        database.runInTransaction {
            fields.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO personal_category_custom_fields (NAME, DESCRIPTION, LABEL, TYPE, VALUE, ISMANDATORY, CATEGORY_ID, PRIORITY) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    arrayOf(it.name, it.description, it.label, it.type, it.value, it.isMandatory?.bit(), it.categoryId, it.priority)
                )
            }
        }
    }

    /**
     * Raw account data is sealed before storing; getOfflineAccounts and getOfflineAccountCount
     * filter and read this column.
     */
    override suspend fun insertPersonalAccounts(accounts: List<OfflinePersonalAccountDetails>) = io {
        database.runInTransaction {
            accounts.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO personal_accounts (CATEGORYID, ACCOUNTID, ACCOUNTTAGS, ACCOUNTISFAVOURITE, ACCOUNTRAW, ACCOUNTSORTFIELD) " +
                        "VALUES (?, ?, ?, ?, ?, ?)",
                    arrayOf(it.categoryId, it.id, it.tags, it.isFavourite.bit(), converters.fromSecureData(it.raw), it.sortField)
                )
            }
        }
    }

    /**
     * True when a category row with this id exists.
     */
    override suspend fun isCategoryAvailable(categoryId: String) = io {
        db.query("SELECT COUNT(*) FROM personal_categories WHERE CATEGORYID = ?", arrayOf(categoryId)).use { it.moveToFirst() && it.getInt(0) > 0 }
    }

    /**
     * ISDEFAULTCATEGORY DESC puts a default (1) before the rest (0), with ties broken by name;
     * LIMIT 1 keeps the first, and an empty table gives null.
     */
    override suspend fun getDefaultAvailableCategory() = io {
        db.query("SELECT CATEGORYICON, CATEGORYID, CATEGORYNAME, ISDEFAULTCATEGORY, CATEGORYTYPE FROM personal_categories " +
            "ORDER BY ISDEFAULTCATEGORY DESC, CATEGORYNAME LIMIT 1").rows {
            TelnoVanDetails(getString(0), getString(1), getString(2), getInt(3) != 0).also { it.type = getString(4) }
        }.firstOrNull()
    }

    /**
     * Ordered by PRIORITY; PersonalFieldType.valueOf throws on an unknown type name.
     */
    override suspend fun telnoVan(categoryId: String) = io {
        db.query("SELECT NAME, LABEL, TYPE, ISMANDATORY, CATEGORY_ID, PRIORITY FROM personal_category_default_fields WHERE CATEGORY_ID = ? ORDER BY PRIORITY",
            arrayOf(categoryId)).rows {
            // ISMANDATORY is checked for NULL first, so a stored NULL comes back as null.
            TelnoVanDefaultField(getString(0), getString(1), PersonalFieldType.valueOf(getString(2)), if (isNull(3)) null else getInt(3) != 0, getString(4), getInt(5))
        }
    }

    /**
     * Ordered by PRIORITY, with the same null handling for ISMANDATORY.
     */
    override suspend fun telnoVanFields(categoryId: String) = io {
        db.query("SELECT NAME, DESCRIPTION, LABEL, TYPE, VALUE, ISMANDATORY, CATEGORY_ID, PRIORITY FROM personal_category_custom_fields " +
            "WHERE CATEGORY_ID = ? ORDER BY PRIORITY", arrayOf(categoryId)).rows {
            TelnoVanCustomField(getString(0), getString(1), getString(2), PersonalFieldType.valueOf(getString(3)), getString(4), if (isNull(5)) null else getInt(5) != 0,
                getString(6), getInt(7))
        }
    }

    /**
     * An inner join, so a mapping whose sub group has no row in offline_resource_groups is left
     * out.
     */
    override suspend fun getResourceGroupSubGroups(groupId: String, orgId: String) = io {
        db.query(
            "SELECT m.ID, m.GROUP_ID, m.SUB_GROUP_ID, m.ORG_ID, g.RESOURCE_GROUP_DESCRIPTION, g.RESOURCE_GROUP_NAME, g.OWNER_ID, " +
                "g.IS_NODE_NAME, g.IS_SUB_GROUP_AVAILABLE FROM resource_group_sub_groups m JOIN offline_resource_groups g " +
                "ON g.GROUP_ID = m.SUB_GROUP_ID WHERE m.GROUP_ID = ? AND m.ORG_ID = ?",
            arrayOf(groupId, orgId)
        ).rows {
            // Column 2, the sub group id, serves as both the mapper's sub group and the detail's
            // group id.
            OfflineResourceGroupSubGroups(
                ResourceGroupSubGroupsMapper(getString(1), getString(2), getString(3)).also { it.id = getInt(0) },
                ResourceGroupDetail(getString(4), getString(2), getString(5), getString(6), getInt(7) == 1, getInt(8) == 1)
            )
        }
    }

    /**
     * Groups and their mappings are written in one transaction.
     */
    override suspend fun insertResourceGroupDetails(details: List<OfflineResourceGroupDetails>, subGroups: List<ResourceGroupSubGroupsMapper>) = io {
        database.runInTransaction {
            // OR REPLACE refreshes a group whose key is already stored.
            details.forEach {
                db.execSQL(
                    "INSERT OR REPLACE INTO offline_resource_groups (GROUP_ID, ORG_ID, RESOURCE_GROUP_NAME, RESOURCE_GROUP_DESCRIPTION, OWNER_ID, " +
                        "IS_NODE_NAME, IS_SUB_GROUP_AVAILABLE) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    arrayOf(it.groupId, it.orgId, it.name, it.description, it.ownerId, it.isNodeName.bit(), it.isSubGroupsAvailable.bit())
                )
            }
            // Deleting the same pair before inserting keeps at most one row per group, sub group
            // and organisation; the new row gets a fresh ID.
            subGroups.forEach {
                db.execSQL("DELETE FROM resource_group_sub_groups WHERE GROUP_ID = ? AND SUB_GROUP_ID = ? AND ORG_ID = ?", arrayOf(it.groupId, it.subGroupId, it.orgId))
                db.execSQL("INSERT INTO resource_group_sub_groups (GROUP_ID, SUB_GROUP_ID, ORG_ID) VALUES (?, ?, ?)", arrayOf(it.groupId, it.subGroupId, it.orgId))
            }
        }
    }

    /**
     * Not suspending, so it runs on the caller's thread; the four personal tables are emptied in
     * one transaction.
     */
    override fun clearPersonalCache() {
        database.runInTransaction {
            listOf("personal_categories", "personal_category_default_fields", "personal_category_custom_fields", "personal_accounts")
                .forEach { db.execSQL("DELETE FROM `$it`") }
        }
    }
}
