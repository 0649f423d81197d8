package com.calvodex.pam360.data.db

import androidx.annotation.Keep
import com.calvodex.pam360.data.model.CustomFieldType

/** A custom field of an account kept for offline use (table offline_accounts_custom_fields). */
@Keep
data class OfflineAccountCustomFieldDetail(
    val accountId: String,
    val fieldType: CustomFieldType,
    val columnName: String,
    val fieldLabel: String,
    val secureData: SecureData
)
