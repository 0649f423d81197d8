/*
 * Holds the keyed values sent for one resource: its id, a view type, and a start index with a
 * limit.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class ResourceDetailBody (

    @a_2
    @c_2("RESOURCEID")
    val resourceId: String,

    @a_2
    @c_2( "VIEWTYPE" )
    val viewType: String,

    @a_2
    @c_2( "STARTINDEX" )
    val startIndex: Int,

    @a_2
    @c_2( "LIMIT" )
    val limit: Int,
)
