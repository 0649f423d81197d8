/*
 * Describes one custom field as read from uppercase JSON keys. The type maps to CustomFieldType,
 * while the value is kept as a string for every type.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class CustomFieldDetail(
    @Expose
    @SerializedName("CUSTOMFIELDCOLUMNNAME")
    val customFieldColumnName: String,

    @Expose
    @SerializedName("CUSTOMFIELDLABEL")
    val customFieldLabel: String,

    @Expose
    @SerializedName("CUSTOMFIELDTYPE")
    val customFieldType: CustomFieldType,

    @Expose
    @SerializedName("CUSTOMFIELDVALUE")
    val customFieldValue: String
)
