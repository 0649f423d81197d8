/*
 * Read model that joins a resource group mapping row to the group its sub group id points to.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation
import com.calvodex.pam360.data.model.ResourceGroupDetail

/**
 * The relation is a single object rather than a list, so each mapping yields one group.
 */
@Keep
data class OfflineResourceGroupSubGroups(
    @Embedded
    val resourceGroupSubGroupsMapper: ResourceGroupSubGroupsMapper,
    @Relation(parentColumn = OfflineStore.Column.SUB_GROUP_ID, entityColumn = OfflineStore.Column.GROUP_ID)
    val subGroup: ResourceGroupDetail
)
