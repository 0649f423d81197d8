/*
 * Records one audit entry made offline; Gson maps each exposed property to an upper-case JSON key,
 * and each entry is stamped with its creation time.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class OfflineAudit constructor(
    @a_2
    @c_2("USERNAME")
    val userName: String,
    @a_2
    @c_2("LOGINUSER")
    val loginUser: String,
    @a_2
    @c_2("LOGINUSERID")
    val userId: String,
    @a_2
    @c_2("ORGID")
    val orgId: String,
    @a_2
    @c_2("AUDITTYPE")
    val auditType: String,
    @a_2
    @c_2("OPERATIONTYPE")
    val operationType: String,
    @a_2
    @c_2("REASON")
    val reason: String
) {
    /**
     * Has no Expose annotation, so a Gson instance that excludes unexposed fields leaves it out of
     * the JSON.
     */
    var id: Int = 0

    @a_2
    @c_2("ACCOUNTNAME")
    var accountName: String? = null

    @a_2
    @c_2("RESOURCENAME")
    var resourceName: String? = null

    @a_2
    @c_2("TICKETID")
    var ticketId: String? = null

    // Epoch milliseconds at creation, kept as text
    @a_2
    @c_2("OPERATEDTIME")
    var operatedTime: String = System.currentTimeMillis().toString()
}
