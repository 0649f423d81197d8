/*
 * Room stores a personal-password category in the personal_categories table, keyed on its id, and
 * Gson reads and writes the same fields under their JSON names.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A personal-password category. */
@Keep
@Entity(tableName = "personal_categories")
data class TelnoVanDetails(
    @Expose @SerializedName("CATEGORYICON") @ColumnInfo(name = "CATEGORYICON") val icon: String,
    @Expose @SerializedName("CATEGORYID") @PrimaryKey @ColumnInfo(name = "CATEGORYID") val id: String,
    @Expose @SerializedName("CATEGORYNAME") @ColumnInfo(name = "CATEGORYNAME") val name: String,
    @Expose @SerializedName("ISDEFAULTCATEGORY") @ColumnInfo(name = "ISDEFAULTCATEGORY") val isDefault: Boolean
) {
    /**
     * Declared in the body, so it is left out of the data class's equals, hashCode, copy and
     * toString. It stays null unless the JSON carries CATEGORYTYPE or code sets it later.
     */
    @Expose @SerializedName("CATEGORYTYPE") @ColumnInfo(name = "CATEGORYTYPE")
    var type: String? = null
}
