package com.calvodex.pam360.core.model.response

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/** A personal account as the list pages hold it in memory: raw is the server's JSON object. */
@Keep
@Entity(tableName = "personal_accounts", primaryKeys = ["CATEGORYID", "ACCOUNTID"])
data class PersonalAccountDetails(
    @ColumnInfo(name = "CATEGORYID") val categoryId: String,
    @ColumnInfo(name = "ACCOUNTID") val id: String,
    @ColumnInfo(name = "ACCOUNTISFAVOURITE") val isFavourite: Boolean,
    @ColumnInfo(name = "ACCOUNTTAGS") val tags: String,
    @ColumnInfo(name = "ACCOUNTRAW") val raw: String,
    @ColumnInfo(name = "ACCOUNTSORTFIELD") val sortField: String
)
