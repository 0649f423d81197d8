/*
 * Pairs a resource with a resource group inside an organization.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep

@Keep
data class ResourceMapper(
    val orgId        : String,
    val resourceGroupId        : String,
    val resourceId    : String
){
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var id: Int = 0
}
