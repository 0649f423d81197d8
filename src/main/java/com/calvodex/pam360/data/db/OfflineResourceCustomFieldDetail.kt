/*
 * Room entity that stores one custom field of a resource for offline use, one row per field, tied
 * to its resource by the resource id column, with the value held as SecureData in the field value
 * column.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.calvodex.pam360.data.model.CustomFieldType

@Keep
@Entity(tableName = OfflineStore.Table.OFFLINE_RESOURCE_CUSTOM_FIELD_DETAILS)
data class OfflineResourceCustomFieldDetail(
    @ColumnInfo(name = OfflineStore.Column.RESOURCE_ID) val resourceId: String,
    @ColumnInfo(name = OfflineStore.Column.FIELD_TYPE) val fieldType: CustomFieldType,
    @ColumnInfo(name = OfflineStore.Column.COLUMN_NAME) val columnName: String,
    @ColumnInfo(name = OfflineStore.Column.FIELD_LABEL) val fieldLabel: String,
    @ColumnInfo(name = OfflineStore.Column.FIELD_VALUE) val secureData: com.calvodex.pam360.data.db.SecureData
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy; the default of 0 lets
     * Room generate the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = OfflineStore.Column.ID)
    var id: Int = 0
}
