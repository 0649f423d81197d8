package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A built-in field of a personal category's form (name, login, password, tags...). */
@Keep
@Entity(tableName = "personal_category_default_fields", primaryKeys = ["CATEGORY_ID", "NAME"])
data class TelnoVanDefaultField(
    @Expose @SerializedName("NAME") @ColumnInfo(name = "NAME") val name: String,
    @Expose @SerializedName("LABEL") @ColumnInfo(name = "LABEL") val label: String,
    @Expose @SerializedName("TYPE") @ColumnInfo(name = "TYPE") val type: PersonalFieldType,
    @Expose @SerializedName("ISMANDATORY") @ColumnInfo(name = "ISMANDATORY") val isMandatory: Boolean? = null,
    @ColumnInfo(name = "CATEGORY_ID") var categoryId: String = "",
    @ColumnInfo(name = "PRIORITY") var priority: Int = 0
) {
    /** Whether the field must be filled, under the name that the form reads. */
    val isMandatoryField: Boolean? get() = isMandatory
}
