package com.calvodex.pam360.data.db

/** A kept account with its kept custom fields, as the account sheet shows them offline. */
data class OfflineAccountWithCustomFields(
    val accountDetails: OfflineAccountDetail,
    val customFields: List<OfflineAccountCustomFieldDetail>
)
