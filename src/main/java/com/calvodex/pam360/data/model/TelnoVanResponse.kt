/*
 * Wraps a category listing, with an optional list, a default category id and row counts, read by
 * Gson from upper-case keys.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class TelnoVanResponse(

    @a_2
    @c_2("CATEGORY LIST")
    val categoryList: List<TelnoVanDetails>? = null,

    @a_2
    @c_2("DEFAULTCATEGORYID")
    val defaultCategoryId: String = "1",

    @a_2
    @c_2("ROWSFETCHED")
    val rowsFetched: String,

    @a_2
    @c_2("TOTALROWS")
    val totalRows: String

)
