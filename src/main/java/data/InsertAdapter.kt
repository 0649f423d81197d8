/*
 * Turns in-memory entities into table rows. Room calls createQuery once for the statement text,
 * then calls bind for each entity, so the entities passed in must be of the class that kind
 * expects or the cast in bind throws ClassCastException. Most tables use INSERT OR REPLACE, so a
 * row that clashes on a unique key is replaced. The three mapper tables instead skip a resource id
 * that is already present. The shared binders at the end fill the six account columns for both the
 * insert and the update adapters.
 */
package data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.calvodex.pam360.core.model.InMemoryResourceMapper
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.util.ResourceType

/**
 * The in-memory database's insert adapters, merged into one class whose number picks the table: 6 the
 * account metas, 15 the personal accounts, 16 the advanced-search personal accounts, 17 the personal
 * categories, 18-20 the enterprise, resource-group and advanced-search resource mappers (a resource once in
 * each, however often a page is loaded), 21 the resource
 * metas. dao is the DAO that owns the adapter, where one was handed in.
 */
class InsertAdapter(val dao: Any?, val kind: Int) : EntityInsertAdapter<Any>() {

    /**
     * Without a DAO, dao stays null, and kind alone decides the statement and the binding.
     */
    constructor(kind: Int) : this(null, kind)

    /**
     * Any kind not listed, 21 included, falls to the resource metas statement, and bind's else
     * branch matches it.
     */
    override fun createQuery(): String = when (kind) {
        6 -> "INSERT OR REPLACE INTO in_memory_account_metas (ID, NAME, IS_FAVOURITE, isReasonRequired, isTicketIdRequired, " +
            "isTicketIdRequiredAcw, isTicketIdRequiredMandatory, passwordId, passwordStatus, accountPasswordPolicy, autoLogOnStatus, " +
            "autoLogList, accountDescription, isTotpConfigured, totpValidity) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        15 -> "INSERT OR REPLACE INTO personal_accounts (CATEGORYID, ACCOUNTID, ACCOUNTISFAVOURITE, ACCOUNTTAGS, ACCOUNTRAW, ACCOUNTSORTFIELD) VALUES (?, ?, ?, ?, ?, ?)"
        16 -> "INSERT OR REPLACE INTO advanced_search_personal_accounts (CATEGORYID, ACCOUNTID, ACCOUNTISFAVOURITE, ACCOUNTTAGS, ACCOUNTRAW, ACCOUNTSORTFIELD) VALUES (?, ?, ?, ?, ?, ?)"
        17 -> "INSERT OR REPLACE INTO personal_categories (CATEGORYICON, CATEGORYID, CATEGORYNAME, ISDEFAULTCATEGORY, CATEGORYTYPE) VALUES (?, ?, ?, ?, ?)"
        // ?1 appears twice but is one parameter, so bind fills it once at index 1. If the id is
        // already present, the SELECT yields no row and nothing is inserted, with no error, so
        // loading "R1" twice leaves one row.
        18 -> "INSERT INTO in_memory_enterprise_resource_mapper (RESOURCE_ID) SELECT ?1 WHERE NOT EXISTS (SELECT 1 FROM in_memory_enterprise_resource_mapper WHERE RESOURCE_ID = ?1)"
        19 -> "INSERT INTO in_memory_resource_group_resource_mapper (RESOURCE_ID) SELECT ?1 WHERE NOT EXISTS (SELECT 1 FROM in_memory_resource_group_resource_mapper WHERE RESOURCE_ID = ?1)"
        20 -> "INSERT INTO in_memory_advanced_search_resource_mapper (RESOURCE_ID) SELECT ?1 WHERE NOT EXISTS (SELECT 1 FROM in_memory_advanced_search_resource_mapper WHERE RESOURCE_ID = ?1)"
        else -> "INSERT OR REPLACE INTO in_memory_resource_metas (ID, NAME, DESCRIPTION, TYPE, RESOURCE_ACCOUNTS_NUMBER) VALUES (?, ?, ?, ?, ?)"
    }

    /**
     * Indexes follow the column order of createQuery's statement for the same kind; changing one
     * without the other writes values into the wrong columns.
     */
    override fun bind(statement: SQLiteStatement, entity: Any) {
        when (kind) {
            6 -> with(entity as AccountMeta) {
                statement.bindText(1, accountId)
                statement.bindText(2, accountName)
                // bindBoolean stores true as 1 and false as 0.
                statement.bindBoolean(3, isFavourite)
                statement.bindBoolean(4, isReasonRequired)
                statement.bindBoolean(5, isTicketIdRequired)
                statement.bindBoolean(6, isTicketIdRequiredAcw)
                statement.bindBoolean(7, isTicketIdRequiredMandatory)
                statement.bindText(8, passwordId)
                statement.bindText(9, passwordStatus)
                statement.bindText(10, accountPasswordPolicy)
                statement.bindTextOrNull(11, autoLogOnStatus)
                // A list ["a","b"] is stored as "a,b", an empty list as "" and null as NULL;
                // LoadDataAction.toList turns each back into the same form.
                statement.bindTextOrNull(12, autoLogList?.joinToString(","))
                statement.bindTextOrNull(13, accountDescription)
                statement.bindBoolean(14, isTotpConfigured)
                statement.bindLong(15, totpValidity.toLong())
            }
            // Kinds 15 and 16 share bindAccount because both tables have the same six columns in
            // the same order.
            15 -> with(entity as PersonalAccountDetails) { statement.bindAccount(categoryId, id, isFavourite, tags, raw, sortField) }
            16 -> with(entity as AdvancedSearchPersonalAccountDetails) { statement.bindAccount(categoryId, id, isFavourite, tags, raw, sortField) }
            17 -> with(entity as TelnoVanDetails) {
                statement.bindText(1, icon)
                statement.bindText(2, id)
                statement.bindText(3, name)
                statement.bindBoolean(4, isDefault)
                statement.bindTextOrNull(5, type)
            }
            // The three mapper kinds differ only in table name, so one binding serves all of them.
            18, 19, 20 -> statement.bindText(1, (entity as InMemoryResourceMapper).resourceId)
            else -> with(entity as ResourceMeta) {
                statement.bindText(1, resourceId)
                statement.bindText(2, resourceName)
                statement.bindText(3, resourceDescription)
                // OTHER keeps the server's own type name, which reads back as OTHER with that name
                statement.bindText(4, if (resourceType == ResourceType.OTHER) resourceType.resourceName else resourceType.name)
                // A null account count is stored as NULL, not 0.
                noOfAccounts?.let { statement.bindLong(5, it.toLong()) } ?: statement.bindNull(5)
            }
        }
    }
}

/**
 * Lets an optional string be bound in one call, since bindText takes only a non-null String.
 */
internal fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) = if (value == null) bindNull(index) else bindText(index, value)

/**
 * Fills parameters 1 to 6 in the order CATEGORYID, ACCOUNTID, ACCOUNTISFAVOURITE, ACCOUNTTAGS,
 * ACCOUNTRAW, ACCOUNTSORTFIELD; UpdateAdapter relies on that order and puts its WHERE ids at 7 and
 * 8.
 */
internal fun SQLiteStatement.bindAccount(categoryId: String, id: String, isFavourite: Boolean, tags: String, raw: String, sortField: String) {
    bindText(1, categoryId)
    bindText(2, id)
    bindBoolean(3, isFavourite)
    bindText(4, tags)
    bindText(5, raw)
    bindText(6, sortField)
}
