/*
 * Describes one resource as Gson reads it from JSON with upper-case, space-separated keys: its
 * account list, optional custom fields, and descriptive strings and type.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.calvodex.pam360.util.ResourceType
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Keep stops shrinking from renaming these reflectively read properties; accounts is the only var,
 * so the list can be swapped after parsing, and only customFields may be null.
 */
@Keep
data class ResourceDetail (

    @a_2
    @c_2("ACCOUNT LIST")
    var accounts: List<AccountMeta>,

    @a_2
    @c_2( "CUSTOM FIELD" )
    val customFields: List<CustomFieldDetail>?,

    @a_2
    @c_2( "DEPARTMENT" )
    val department: String,

    @a_2
    @c_2( "DNS NAME" )
    val dnsName: String,

    @a_2
    @c_2( "LOCATION" )
    val location: String,

    @a_2
    @c_2( "RESOURCE DESCRIPTION" )
    val resourceDescription: String,

    @a_2
    @c_2( "RESOURCE ID" )
    val resourceId: String,

    @a_2
    @c_2( "RESOURCE NAME" )
    val resourceName: String,

    @a_2
    @c_2( "RESOURCE OWNER" )
    val resourceOwner: String,

    @a_2
    @c_2( "RESOURCE PASSWORD POLICY" )
    val resourcePasswordPolicy: String,

    @a_2
    @c_2( "RESOURCE TYPE" )
    val resourceType: ResourceType,

    @a_2
    @c_2( "RESOURCE URL" )
    val resourceUrl: String,

    @a_2
    @c_2( "DOMAIN NAME" )
    val domainName: String,
)
