package app.db.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The in-memory DAOs' bodies that take no values, merged into one class whose number picks the body:
 * 0-2 delete the enterprise, resource-group and advanced-search resource mappers, 3 the resource metas,
 * 4 all three mappers, 5 the personal categories, 6-8 count the mappers of 0-2, 9 delete the personal
 * accounts of both lists, 10-11 count the personal accounts of the plain and the advanced-search list.
 * Deletes answer 0.
 */
class DaoAction(val kind: Int) : Function1<SQLiteConnection, Int> {

    override fun invoke(connection: SQLiteConnection): Int {
        when (kind) {
            in 0..2 -> connection.execSQL("DELETE FROM ${MAPPER_TABLES[kind]}")
            3 -> connection.execSQL("DELETE FROM in_memory_resource_metas")
            4 -> MAPPER_TABLES.forEach { connection.execSQL("DELETE FROM $it") }
            5 -> connection.execSQL("DELETE FROM personal_categories")
            in 6..8 -> return connection.prepare("SELECT COUNT(*) FROM ${MAPPER_TABLES[kind - 6]}").use { if (it.step()) it.getInt(0) else 0 }
            10 -> return connection.prepare("SELECT COUNT(*) FROM personal_accounts").use { if (it.step()) it.getInt(0) else 0 }
            11 -> return connection.prepare("SELECT COUNT(*) FROM advanced_search_personal_accounts").use { if (it.step()) it.getInt(0) else 0 }
            else -> {
                connection.execSQL("DELETE FROM personal_accounts")
                connection.execSQL("DELETE FROM advanced_search_personal_accounts")
            }
        }
        return 0
    }

    companion object {
        val MAPPER_TABLES = arrayOf(
            "in_memory_enterprise_resource_mapper", "in_memory_resource_group_resource_mapper", "in_memory_advanced_search_resource_mapper"
        )
    }
}
