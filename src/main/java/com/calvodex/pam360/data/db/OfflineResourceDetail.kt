/*
 * Room entity with a resource's general details for offline access. The resource id is the primary
 * key, so each resource has at most one row. Its custom fields are kept in a separate table and
 * are attached through OfflineResourceDetailsWithCustomFields.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.calvodex.pam360.util.ResourceType

/**
 * Every property is non-nullable, so Room makes each column NOT NULL and needs a value for every
 * field.
 */
@Keep
@Entity(tableName = OfflineStore.Table.OFFLINE_RESOURCE_DETAILS)
data class OfflineResourceDetail(
    @PrimaryKey @ColumnInfo(name = OfflineStore.Column.RESOURCE_ID) val resourceId: String,
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_NAME) val resourceName: String,
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_DESCRIPTION) val resourceDescription: String,
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_TYPE) val resourceType: ResourceType,
    @ColumnInfo(name = OfflineStore.Column.DNS_NAME) val dnsName: String,
    @ColumnInfo(name = OfflineStore.Column.PASSWORD_POLICY) val passwordPolicy: String,
    @ColumnInfo(name = OfflineStore.Column.DEPARTMENT) val department: String,
    @ColumnInfo(name = OfflineStore.Column.LOCATION) val location: String,
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_URL) val resourceUrl: String,
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_OWNER) val resourceOwner: String
)
