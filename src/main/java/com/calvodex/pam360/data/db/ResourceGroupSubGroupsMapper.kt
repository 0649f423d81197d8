/*
 * Pairs a resource group with one sub-group inside an organization.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep

@Keep
data class ResourceGroupSubGroupsMapper(
    val groupId : String,
    val subGroupId : String,
    val orgId : String
){
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var id: Int = 0
}
