package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// for offline database
@Keep
@Entity(tableName = OfflineStore.Table.OFFLINE_RESOURCE_GROUP_DETAILS)
data class OfflineResourceGroupDetails(
    @PrimaryKey @ColumnInfo(name = OfflineStore.Column.GROUP_ID) val groupId: String,
    @ColumnInfo(name = OfflineStore.Column.ORG_ID) val orgId: String,
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_GROUP_NAME) val name: String,
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_GROUP_DESCRIPTION) val description: String?,
    @ColumnInfo(name = OfflineStore.Column.OWNER_ID) val ownerId: String,
    @ColumnInfo(name = OfflineStore.Column.IS_NODE_NAME) val isNodeName: Boolean,
    @ColumnInfo(name = OfflineStore.Column.IS_SUB_GROUP_AVAILABLE) val isSubGroupsAvailable: Boolean
)
