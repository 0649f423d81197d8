/*
 * Keeps resources, plus three sets of mapper rows whose RESOURCE_ID points into
 * in_memory_resource_metas, and pages over each set joined to those resources. Writes and deletes
 * run in a writable transaction through performSuspending, and counts run read-only without one.
 * Mapper lists are saved through TransactionAction, which picks one of this class's insert
 * adapters by number. The paged getters differ only in mapper table, sort order and query type.
 */
package app.db.dao

import data.InsertAdapter
import androidx.paging.DataSource
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.calvodex.pam360.core.model.InMemoryAdvancedSearchResourceMapper
import com.calvodex.pam360.core.model.InMemoryEnterpriseResourceMapper
import com.calvodex.pam360.core.model.InMemoryResourceGroupResourceMapper
import com.calvodex.pam360.data.model.ResourceMeta

public class CategoryDaoImpl(
    public val database: RoomDatabase
) {
    public val accountWriter: InsertAdapter

    public val categoryWriter: InsertAdapter

    public val tagWriter: InsertAdapter

    public val resourceWriter: InsertAdapter

    init {
        accountWriter = InsertAdapter(18)
        categoryWriter = InsertAdapter(19)
        tagWriter = InsertAdapter(20)
        // Unlike the other three adapters, this one is given the DAO itself along with its number.
        resourceWriter = InsertAdapter(this, 21)
    }

    public suspend fun clearAll() {
        performSuspending(this.database, false, true, DaoAction(4))
    }

    public suspend fun deleteAllResources() {
        performSuspending(this.database, false, true, DaoAction(3))
    }

    public suspend fun deleteAllCategories() {
        performSuspending(this.database, false, true, DaoAction(5))
    }

    public suspend fun saveResources(resources: List<ResourceMeta>) {
        performSuspending(this.database, false, true) { resourceWriter.insert(it, resources) }
    }

    public suspend fun saveEnterpriseResourceMappers(mappers: List<InMemoryEnterpriseResourceMapper>) {
        // In TransactionAction, action 0 selects categoryWriter, 1 selects accountWriter and 2
        // falls through to tagWriter. So enterprise mappers go through accountWriter,
        // resource-group mappers through categoryWriter and advanced-search mappers through
        // tagWriter. Each list is first copied into a new ArrayList.
        performSuspending(this.database, false, true, TransactionAction(this, ArrayList(mappers), 1))
    }

    public suspend fun saveResourceGroupResourceMappers(mappers: List<InMemoryResourceGroupResourceMapper>) {
        performSuspending(this.database, false, true, TransactionAction(this, ArrayList(mappers), 0))
    }

    public suspend fun saveAdvancedSearchResourceMappers(mappers: List<InMemoryAdvancedSearchResourceMapper>) {
        performSuspending(this.database, false, true, TransactionAction(this, ArrayList(mappers), 2))
    }

    public suspend fun deleteEnterpriseResourceMappers(): Int = performSuspending(this.database, false, true, DaoAction(0))

    public suspend fun deleteResourceGroupResourceMappers(): Int = performSuspending(this.database, false, true, DaoAction(1))

    public suspend fun deleteAdvancedSearchResourceMappers(): Int = performSuspending(this.database, false, true, DaoAction(2))

    public suspend fun getEnterpriseResourceMappersCount(): Int = performSuspending(this.database, true, false, DaoAction(6))

    public suspend fun getResourceGroupResourceMappersCount(): Int = performSuspending(this.database, true, false, DaoAction(7))

    public suspend fun getAdvancedSearchResourceMappersCount(): Int = performSuspending(this.database, true, false, DaoAction(8))

    /** Enterprise resources, ordered by name. */
    public fun getEnterpriseResources(): DataSource.Factory<Int, ResourceMeta> =
        resourcePages("in_memory_enterprise_resource_mapper", "r.NAME", 8)

    /** Resources of the resource group, ordered by name ignoring case. */
    public fun getResourceGroupResources(): DataSource.Factory<Int, ResourceMeta> =
        resourcePages("in_memory_resource_group_resource_mapper", "r.NAME COLLATE NOCASE", 9)

    /** Advanced search results, ordered by name ignoring case. */
    public fun getAdvancedSearchResourcesSorted(): DataSource.Factory<Int, ResourceMeta> =
        resourcePages("in_memory_advanced_search_resource_mapper", "r.NAME COLLATE NOCASE", 10)

    /** Advanced search results in the order they came. */
    public fun getAdvancedSearchResources(): DataSource.Factory<Int, ResourceMeta> =
        resourcePages("in_memory_advanced_search_resource_mapper", "m.ID", 11)

    /**
     * Only the five columns that readRows reads for type 8 and above are selected, each prefixed
     * with r. so they come from the resource and not the mapper. Both tables are watched, so a
     * change to either one counts. The inner join drops mapper rows that have no resource and
     * repeats a resource that is mapped twice. With NOCASE, 'alpha' sorts before 'Beta'. Plain
     * r.NAME uses SQLite's binary order, which puts 'Beta' first.
     */
    private fun resourcePages(mapperTable: String, orderBy: String, queryType: Int) = pagedQuery<ResourceMeta>(
        database,
        "SELECT r.ID, r.NAME, r.DESCRIPTION, r.TYPE, r.RESOURCE_ACCOUNTS_NUMBER FROM $mapperTable m " +
            "JOIN in_memory_resource_metas r ON r.ID = m.RESOURCE_ID ORDER BY $orderBy",
        arrayOf(mapperTable, "in_memory_resource_metas"),
        queryType
    )
}
