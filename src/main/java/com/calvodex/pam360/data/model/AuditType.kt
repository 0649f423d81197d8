package com.calvodex.pam360.data.model

import androidx.annotation.Keep

/**
 * What an audit records: its type and operation as the server names them, and the reason that the
 * app gives for the operations whose reason is fixed (the others take the user's reason).
 */
@Keep
enum class AuditType(val auditType: String, val operationType: String, private val fixedReason: String) {
    LOGIN("USER", "MOBILE_LOGIN", "Signed in from the mobile app"),
    LOGOUT("USER", "MOBILE_LOGOUT", "Signed out from the mobile app"),
    PASSWORD_RETRIEVED("PASSWORD", "PASSWORD_RETRIEVED", ""),
    PASSWORD_MODIFIED("PASSWORD", "PASSWORD_MODIFIED", "Password changed from the mobile app"),
    PASSWORD_APPROVED("PASSWORD", "PASSWORD_APPROVED", "Password request approved from the mobile app"),
    FILE_RETRIEVED("PASSWORD", "FILE_RETRIEVED", ""),
    RDP_SESSION_START("RESOURCE", "RDP_SESSION_STARTED", ""),
    RDP_SESSION_END("RESOURCE", "RDP_SESSION_ENDED", "");

    fun getReason(): String = fixedReason
}
