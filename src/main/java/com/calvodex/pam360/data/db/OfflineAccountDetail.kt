package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import com.calvodex.pam360.data.model.AccountPasswordStatus

/** An account kept for offline use (table offline_accounts). */
@Keep
data class OfflineAccountDetail(
    val resourceId: String,
    val accountId: String,
    val accountName: String,
    val passwordStatus: AccountPasswordStatus,
    val lastAccessedTime: String,
    val isTicketIdReqdAcw: Boolean,
    val description: String,
    val lastModifiedTime: String,
    val isTicketIdReqdMandatory: Boolean,
    val isTicketIdReqd: Boolean,
    val isReasonRequired: Boolean,
    val passwordId: String,
    val isFavourite: Boolean,
    val autoLogonStatus: String?,
    val autoLogonList: List<String>?,
    val isTotpConfigured: Boolean,
    val totpValidity: Int
)
