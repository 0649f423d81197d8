package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.calvodex.pam360.data.db.SecureData

/** The signed-in user's credentials for this session, kept in the in-memory database only. */
@Keep
@Entity(tableName = "in_memory_user")
data class UserDetails(
    @PrimaryKey @ColumnInfo(name = "ID") val userId: String,
    @ColumnInfo(name = "USERPASSWORD") val password: SecureData
)
