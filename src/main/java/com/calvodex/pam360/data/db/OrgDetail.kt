/*
 * Maps one organization to upper-case JSON keys for Gson; every field carries Expose, so a Gson
 * instance that requires that annotation still reads and writes all five.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class OrgDetail(
    @a_2
    @c_2("ORGID")
    val orgId: String,
    @a_2
    @c_2("ISMOBILEOFFLINEDISABLED")
    val isMobileOfflineDisabled: Boolean,
    @a_2
    @c_2("ISSELECTEDORG")
    val isSelected: Boolean,
    @a_2
    @c_2("ORGNAME")
    val orgName: String,
    @a_2
    @c_2("ORGURLNAME")
    val orgUrlName: String
)
