/*
 * Room takes the UPDATE text from createQuery and fills it for each entity in bind; the row to
 * change is matched on its category and account ids.
 */
package data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.calvodex.pam360.core.model.response.AdvancedSearchPersonalAccountDetails
import com.calvodex.pam360.core.model.response.PersonalAccountDetails

/**
 * The in-memory database's update adapters, merged into one class: 1 updates a personal account, 2 an
 * advanced-search personal account, each found by its category and account ids.
 */
class UpdateAdapter(val kind: Int) : EntityDeleteOrUpdateAdapter<Any>() {

    override fun createQuery(): String {
        // Kind 1 picks personal_accounts; every other value picks the advanced-search table.
        val table = if (kind == 1) "personal_accounts" else "advanced_search_personal_accounts"
        // With OR ABORT, a constraint conflict stops this statement and undoes its changes.
        return "UPDATE OR ABORT $table SET CATEGORYID = ?, ACCOUNTID = ?, ACCOUNTISFAVOURITE = ?, ACCOUNTTAGS = ?, ACCOUNTRAW = ?, " +
            "ACCOUNTSORTFIELD = ? WHERE CATEGORYID = ? AND ACCOUNTID = ?"
    }

    override fun bind(statement: SQLiteStatement, entity: Any) {
        // The branch follows the entity's class, not kind, and the pair of ids it returns feeds
        // the WHERE parameters.
        val (categoryId, id) = when (entity) {
            is PersonalAccountDetails -> entity.run { statement.bindAccount(categoryId, id, isFavourite, tags, raw, sortField); categoryId to id }
            else -> (entity as AdvancedSearchPersonalAccountDetails).run { statement.bindAccount(categoryId, id, isFavourite, tags, raw, sortField); categoryId to id }
        }
        // The WHERE uses the same ids written to parameters 1 and 2, so this update never changes
        // a row's ids; they only pick the row to rewrite.
        statement.bindText(7, categoryId)
        statement.bindText(8, id)
    }
}
