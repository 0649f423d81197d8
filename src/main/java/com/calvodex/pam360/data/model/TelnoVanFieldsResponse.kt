/*
 * Models a fields response whose JSON holds custom fields under "CUSTOM FIELD" and default fields
 * under "DEFAULT FIELD".
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class TelnoVanFieldsResponse(
    @a_2
    @c_2(value = "CUSTOM FIELD")
    val customFields: TelnoVanCustomFieldList,

    @a_2
    @c_2(value = "DEFAULT FIELD")
    var defaultFields: List<TelnoVanDefaultField> = emptyList()
) {
    @Keep
    data class TelnoVanCustomFieldList(val list: List<TelnoVanCustomField>)
}
