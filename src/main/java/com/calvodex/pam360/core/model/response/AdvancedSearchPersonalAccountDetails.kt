package com.calvodex.pam360.core.model.response

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/** A personal account found by an advanced search, kept apart from the plain list's rows. */
@Keep
@Entity(tableName = "advanced_search_personal_accounts", primaryKeys = ["CATEGORYID", "ACCOUNTID"])
data class AdvancedSearchPersonalAccountDetails(
    @ColumnInfo(name = "CATEGORYID") val categoryId: String,
    @ColumnInfo(name = "ACCOUNTID") val id: String,
    @ColumnInfo(name = "ACCOUNTISFAVOURITE") val isFavourite: Boolean,
    @ColumnInfo(name = "ACCOUNTTAGS") val tags: String,
    @ColumnInfo(name = "ACCOUNTRAW") val raw: String,
    @ColumnInfo(name = "ACCOUNTSORTFIELD") val sortField: String
)
