/*
 * Declares the version-1 schema of the in-memory database as plain SQL and hands it to
 * SchemaOpenDelegate. That class runs each statement in TABLES to create the tables, drops each
 * name in TABLE_NAMES, and calls initInvalidationTracker on every open, with foreign keys left
 * off. dropAllTables reads only TABLE_NAMES, so a table added to TABLES but not to TABLE_NAMES
 * would survive a drop.
 */
package com.calvodex.pam360.core.database

import androidx.sqlite.SQLiteConnection

/**
 * The schema of [AppInMemoryDatabase] in the form that Room's compiler writes for a database: the nine
 * tables that AppInMemoryDatabase_Impl's invalidation tracker lists, with the columns that their readers
 * select.
 */
class AppInMemoryDatabaseOpenDelegate(initInvalidationTracker: (SQLiteConnection) -> Unit) :
    SchemaOpenDelegate(1, IDENTITY_HASH, TABLES, TABLE_NAMES.toList(), false, initInvalidationTracker) {

    companion object {
        /**
         * Passed as both the identity and the legacy hash, and createAllTables writes it into
         * room_master_table under id 42.
         */
        const val IDENTITY_HASH = "pam-in-memory-database-1"

        /**
         * These are the tables that dropAllTables drops, each one backquoted, in the same order as
         * TABLES.
         */
        val TABLE_NAMES = arrayOf(
            "in_memory_account_metas", "in_memory_resource_metas", "in_memory_user", "in_memory_enterprise_resource_mapper",
            "in_memory_advanced_search_resource_mapper", "in_memory_resource_group_resource_mapper", "personal_categories",
            "personal_accounts", "advanced_search_personal_accounts"
        )

        /**
         * Shared by personal_accounts and advanced_search_personal_accounts, so both tables keep
         * identical columns; the composite key allows one row per account within each category.
         */
        private const val PERSONAL_ACCOUNT_COLUMNS = "(CATEGORYID TEXT NOT NULL, ACCOUNTID TEXT NOT NULL, ACCOUNTTAGS TEXT NOT NULL, " +
            "ACCOUNTISFAVOURITE INTEGER NOT NULL, ACCOUNTRAW TEXT NOT NULL, ACCOUNTSORTFIELD TEXT NOT NULL, PRIMARY KEY(CATEGORYID, ACCOUNTID))"

        /**
         * Shared by the three mapper tables; SQLite assigns ID on insert, and AUTOINCREMENT keeps
         * the values rising and never reuses them after a delete.
         */
        private const val MAPPER_COLUMNS = "(ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, RESOURCE_ID TEXT NOT NULL)"

        /**
         * Every statement uses IF NOT EXISTS, so running createAllTables where a table already
         * exists leaves that table and its rows as they are.
         */
        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS in_memory_account_metas (ID TEXT NOT NULL, NAME TEXT NOT NULL, IS_FAVOURITE INTEGER NOT NULL, " +
                "isReasonRequired INTEGER NOT NULL, isTicketIdRequired INTEGER NOT NULL, isTicketIdRequiredAcw INTEGER NOT NULL, " +
                "isTicketIdRequiredMandatory INTEGER NOT NULL, passwordId TEXT NOT NULL, passwordStatus TEXT NOT NULL, " +
                "accountPasswordPolicy TEXT NOT NULL, autoLogOnStatus TEXT, autoLogList TEXT, accountDescription TEXT, " +
                "isTotpConfigured INTEGER NOT NULL, totpValidity INTEGER NOT NULL, PRIMARY KEY(ID))",
            "CREATE TABLE IF NOT EXISTS in_memory_resource_metas (ID TEXT NOT NULL, NAME TEXT NOT NULL, DESCRIPTION TEXT NOT NULL, " +
                "TYPE TEXT NOT NULL, RESOURCE_ACCOUNTS_NUMBER INTEGER, PRIMARY KEY(ID))",
            "CREATE TABLE IF NOT EXISTS in_memory_user (ID TEXT NOT NULL, USERPASSWORD TEXT, PRIMARY KEY(ID))",
            "CREATE TABLE IF NOT EXISTS in_memory_enterprise_resource_mapper $MAPPER_COLUMNS",
            "CREATE TABLE IF NOT EXISTS in_memory_advanced_search_resource_mapper $MAPPER_COLUMNS",
            "CREATE TABLE IF NOT EXISTS in_memory_resource_group_resource_mapper $MAPPER_COLUMNS",
            "CREATE TABLE IF NOT EXISTS personal_categories (CATEGORYICON TEXT NOT NULL, CATEGORYID TEXT NOT NULL, CATEGORYNAME TEXT NOT NULL, " +
                "ISDEFAULTCATEGORY INTEGER NOT NULL, CATEGORYTYPE TEXT, PRIMARY KEY(CATEGORYID))",
            "CREATE TABLE IF NOT EXISTS personal_accounts $PERSONAL_ACCOUNT_COLUMNS",
            "CREATE TABLE IF NOT EXISTS advanced_search_personal_accounts $PERSONAL_ACCOUNT_COLUMNS"
        )
    }
}
