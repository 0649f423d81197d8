/*
 * Read model that pairs one resource detail row with the custom field rows that share its resource
 * id.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation

/**
 * If no rows match, Room leaves customFields as an empty list.
 */
@Keep
data class OfflineResourceDetailsWithCustomFields(
    @Embedded
    val resourceDetails: OfflineResourceDetail,
    @Relation(parentColumn = OfflineStore.Column.RESOURCE_ID, entityColumn = OfflineStore.Column.RESOURCE_ID)
    val customFields: List<OfflineResourceCustomFieldDetail>
)
