package com.calvodex.pam360.core.database

import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * A database's schema in the form that Room's compiler writes for it: the statements that create its
 * tables, the names to drop, and the start of Room's invalidation tracker on every open.
 */
open class SchemaOpenDelegate(
    version: Int,
    hash: String,
    private val createStatements: List<String>,
    private val tableNames: Collection<String>,
    private val foreignKeys: Boolean,
    private val initInvalidationTracker: (SQLiteConnection) -> Unit
) : RoomOpenDelegate(version, hash, hash) {

    override fun createAllTables(connection: SQLiteConnection) {
        createStatements.forEach { connection.execSQL(it) }
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$identityHash')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        tableNames.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(connection: SQLiteConnection) = Unit

    override fun onOpen(connection: SQLiteConnection) {
        if (foreignKeys) connection.execSQL("PRAGMA foreign_keys = ON")
        initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) = Unit

    override fun onPostMigrate(connection: SQLiteConnection) = Unit

    override fun onValidateSchema(connection: SQLiteConnection) = ValidationResult(true, null)
}
