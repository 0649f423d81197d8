/*
 * Pairs a personal account's ids, tags and favourite flag with its SecureData; only sortField can
 * be reassigned.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.calvodex.pam360.data.db.SecureData

@Keep
data class OfflinePersonalAccountDetails(
    val categoryId: String,
    val id: String,
    val tags: String,
    val isFavourite: Boolean,
    val raw: SecureData,
    var sortField: String
)
