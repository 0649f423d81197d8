/*
 * Plain value record of one account's offline metadata: reason and ticket prompts, the linked
 * password ID and status, auto-logon data and TOTP settings.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import com.calvodex.pam360.data.model.AccountPasswordStatus

/**
 * Keep stops code shrinking from renaming or removing the class; both auto-logon fields default to
 * null.
 */
@Keep
data class OfflineAccountMeta(
        val accountId: String,
        val accountName: String,
        val isFavourite: Boolean,
        val isReasonRequired: Boolean,
        val isTicketIdReqd: Boolean,
        val isTicketIdReqdAcw: Boolean,
        val isTicketIdReqdMandatory: Boolean,
        val passwordId: String,
        val passwordStatus: AccountPasswordStatus,
        val autoLogonStatus: String? = null,
        val autoLogonList: List<String>? = null,
        val accountDescription: String?,
        val isTotpConfigured: Boolean,
        val totpValidity: Int
)
