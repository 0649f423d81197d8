/*
 * Gson model of one resource group: id, name, owner id, two flags and an optional description.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Gson's reflective creation skips Kotlin defaults, so a missing description is null anyway.
 */
@Keep
data class ResourceGroupDetail (

    @a_2
    @c_2("GROUP DESCRIPTION")
    val groupDescription: String? = null,

    @a_2
    @c_2("GROUP ID")
    val groupId: String,

    @a_2
    @c_2("GROUP NAME")
    val groupName: String,

    @a_2
    @c_2("GROUP OWNERID")
    val groupOwnerId: String,

    @a_2
    @c_2("ISNODENAME")
    val isNodeName: Boolean,

    @a_2
    @c_2("ISSUBGROUPAVAILABLE")
    val isSubGroupAvailable: Boolean,
)
