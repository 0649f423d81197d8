package com.calvodex.pam360.core.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/** One resource of a listing, in the order the server gave it; each listing type has its table. */
sealed interface InMemoryResourceMapper {
    val resourceId: String
}

@Keep
@Entity(tableName = "in_memory_enterprise_resource_mapper")
data class InMemoryEnterpriseResourceMapper(@ColumnInfo(name = "RESOURCE_ID") override val resourceId: String) : InMemoryResourceMapper

@Keep
@Entity(tableName = "in_memory_resource_group_resource_mapper")
data class InMemoryResourceGroupResourceMapper(@ColumnInfo(name = "RESOURCE_ID") override val resourceId: String) : InMemoryResourceMapper

@Keep
@Entity(tableName = "in_memory_advanced_search_resource_mapper")
data class InMemoryAdvancedSearchResourceMapper(@ColumnInfo(name = "RESOURCE_ID") override val resourceId: String) : InMemoryResourceMapper
