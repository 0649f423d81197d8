/*
 * Holds the SQL that builds every table and index of the app database and hands it to
 * SchemaOpenDelegate, together with schema version 3, IDENTITY_HASH, the table names and the
 * invalidation-tracker callback it receives. TABLES and INDICES are joined with the tables first,
 * 15 table statements followed by 7 index statements. Run in list order, no index then comes
 * before its table, which SQLite would reject. TABLE_NAMES lists the same 15 tables in the order
 * of TABLES, and OFFLINE_TABLE_NAMES picks the 9 of them that form the offline cache.
 */
package com.calvodex.pam360.core.database

import androidx.sqlite.SQLiteConnection

/**
 * The schema of [AppDatabase] at version 3, in the form that Room's compiler writes for a database:
 * the tables that AppDatabase_Impl's invalidation tracker lists.
 */
class AppDatabaseOpenDelegate(initInvalidationTracker: (SQLiteConnection) -> Unit) :
    SchemaOpenDelegate(3, IDENTITY_HASH, TABLES + INDICES, TABLE_NAMES, true, initInvalidationTracker) {

    /**
     * Kept in the companion so that the superclass call in the constructor can use these values
     * before any instance exists.
     */
    companion object {
        /**
         * A fixed string rather than one derived from the statements, so editing TABLES or INDICES
         * leaves it unchanged.
         */
        const val IDENTITY_HASH = "pam-app-database-3"

        /**
         * Fifteen names, one for each CREATE TABLE in TABLES and in the same order; a table added
         * to TABLES without a name here is not among the names handed to the superclass.
         */
        val TABLE_NAMES = listOf(
            "organizations", "offline_resources", "offline_resources_custom_fields", "offline_accounts",
            "offline_accounts_custom_fields", "offline_passwords", "resource_group_resources", "favourite_accounts",
            "audit", "offline_resource_groups", "resource_group_sub_groups", "personal_categories",
            "personal_category_default_fields", "personal_category_custom_fields", "personal_accounts"
        )

        /** The offline cache: everything but the organisations, the audits and the personal tables. */
        val OFFLINE_TABLE_NAMES = listOf(
            "offline_resources", "offline_resources_custom_fields", "offline_accounts", "offline_accounts_custom_fields",
            "offline_passwords", "resource_group_resources", "favourite_accounts", "offline_resource_groups",
            "resource_group_sub_groups"
        )

        /**
         * IF NOT EXISTS lets a statement run against a database that already has the table without
         * touching it or its rows. The keys shape the data: offline_accounts and offline_passwords
         * keep one row per ACCOUNT_ID, favourite_accounts one row per resource and account pair,
         * so inserting the same pair twice breaks its key. The custom-field, audit and group-link
         * tables use AUTOINCREMENT ids, so they hold any number of rows. Where SQLite enforces
         * foreign keys, deleting a personal category also deletes its default and custom field
         * rows, and ON UPDATE NO ACTION does not carry a changed CATEGORYID over to them.
         */
        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS organizations (ORGID TEXT NOT NULL, ORGNAME TEXT NOT NULL, ORGURLNAME TEXT NOT NULL, " +
                "ISMOBILEOFFLINEDISABLED INTEGER NOT NULL, ISSELECTEDORG INTEGER NOT NULL, PRIMARY KEY(ORGID))",
            "CREATE TABLE IF NOT EXISTS offline_resources (ID INTEGER, RESOURCE_ID TEXT NOT NULL, RESOURCE_NAME TEXT NOT NULL, " +
                "RESOURCE_DESCRIPTION TEXT NOT NULL, RESOURCE_TYPE TEXT NOT NULL, DNS_NAME TEXT NOT NULL, PASSWORD_POLICY TEXT NOT NULL, " +
                "DEPARTMENT TEXT NOT NULL, LOCATION TEXT NOT NULL, RESOURCE_URL TEXT NOT NULL, RESOURCE_OWNER TEXT NOT NULL, " +
                "PRIMARY KEY(RESOURCE_ID))",
            "CREATE TABLE IF NOT EXISTS offline_resources_custom_fields (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "RESOURCE_ID TEXT NOT NULL, FIELD_TYPE TEXT NOT NULL, COLUMN_NAME TEXT NOT NULL, FIELD_LABEL TEXT NOT NULL, FIELD_VALUE TEXT)",
            "CREATE TABLE IF NOT EXISTS offline_accounts (ID INTEGER, ACCOUNT_ID TEXT NOT NULL, RESOURCE_ID TEXT NOT NULL, " +
                "ACCOUNT_NAME TEXT NOT NULL, PASSWORD_ID TEXT NOT NULL, PASSWORD_STATUS TEXT NOT NULL, IS_REASON_REQUIRED INTEGER NOT NULL, IS_FAVOURITE INTEGER NOT NULL, " +
                "IS_TICKETID_REQD INTEGER NOT NULL, IS_TICKETID_REQD_ACW INTEGER NOT NULL, IS_TICKETID_REQD_MANDATORY INTEGER NOT NULL, " +
                "DESCRIPTION TEXT, AUTOLOGON_STATUS TEXT, AUTOLOGON_LIST TEXT, IS_TOTP_CONFIGURED INTEGER NOT NULL, " +
                "TOTP_VALIDITY INTEGER NOT NULL, LAST_ACCESSED_TIME TEXT, LAST_MODIFIED_TIME TEXT, PRIMARY KEY(ACCOUNT_ID))",
            "CREATE TABLE IF NOT EXISTS offline_accounts_custom_fields (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "ACCOUNT_ID TEXT NOT NULL, FIELD_TYPE TEXT NOT NULL, COLUMN_NAME TEXT NOT NULL, FIELD_LABEL TEXT NOT NULL, FIELD_VALUE TEXT)",
            "CREATE TABLE IF NOT EXISTS offline_passwords (ACCOUNT_ID TEXT NOT NULL, PASSWORD_ID TEXT NOT NULL, PASSWORD TEXT, " +
                "PRIMARY KEY(ACCOUNT_ID))",
            "CREATE TABLE IF NOT EXISTS resource_group_resources (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ORG_ID TEXT NOT NULL, " +
                "GROUP_ID TEXT NOT NULL, RESOURCE_ID TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS favourite_accounts (RESOURCE_ID TEXT NOT NULL, ACCOUNT_ID TEXT NOT NULL, PRIMARY KEY(RESOURCE_ID, ACCOUNT_ID))",
            "CREATE TABLE IF NOT EXISTS audit (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, USER_NAME TEXT NOT NULL, LOGIN_USER TEXT NOT NULL, " +
                "USER_ID TEXT NOT NULL, ORG_ID TEXT NOT NULL, AUDIT_TYPE TEXT NOT NULL, OPERATION_TYPE TEXT NOT NULL, REASON TEXT NOT NULL, " +
                "ACCOUNT_NAME TEXT, RESOURCE_NAME TEXT, TICKET_ID TEXT, OPERATED_TIME TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS offline_resource_groups (GROUP_ID TEXT NOT NULL, ORG_ID TEXT NOT NULL, RESOURCE_GROUP_NAME TEXT NOT NULL, " +
                "RESOURCE_GROUP_DESCRIPTION TEXT, OWNER_ID TEXT NOT NULL, IS_NODE_NAME INTEGER NOT NULL, IS_SUB_GROUP_AVAILABLE INTEGER NOT NULL, " +
                "PRIMARY KEY(GROUP_ID))",
            "CREATE TABLE IF NOT EXISTS resource_group_sub_groups (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, GROUP_ID TEXT NOT NULL, " +
                "SUB_GROUP_ID TEXT NOT NULL, ORG_ID TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS personal_categories (CATEGORYICON TEXT NOT NULL, CATEGORYID TEXT NOT NULL, CATEGORYNAME TEXT NOT NULL, " +
                "ISDEFAULTCATEGORY INTEGER NOT NULL, CATEGORYTYPE TEXT, PRIMARY KEY(CATEGORYID))",
            "CREATE TABLE IF NOT EXISTS personal_category_default_fields (NAME TEXT NOT NULL, LABEL TEXT NOT NULL, TYPE TEXT NOT NULL, " +
                "ISMANDATORY INTEGER, CATEGORY_ID TEXT NOT NULL, PRIORITY INTEGER NOT NULL, PRIMARY KEY(CATEGORY_ID, NAME), " +
                "FOREIGN KEY(CATEGORY_ID) REFERENCES personal_categories(CATEGORYID) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS personal_category_custom_fields (NAME TEXT NOT NULL, DESCRIPTION TEXT NOT NULL, LABEL TEXT NOT NULL, " +
                "TYPE TEXT NOT NULL, VALUE TEXT NOT NULL, ISMANDATORY INTEGER, CATEGORY_ID TEXT NOT NULL, PRIORITY INTEGER NOT NULL, " +
                "PRIMARY KEY(CATEGORY_ID, NAME), FOREIGN KEY(CATEGORY_ID) REFERENCES personal_categories(CATEGORYID) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS personal_accounts (CATEGORYID TEXT NOT NULL, ACCOUNTID TEXT NOT NULL, ACCOUNTTAGS TEXT NOT NULL, " +
                "ACCOUNTISFAVOURITE INTEGER NOT NULL, ACCOUNTRAW TEXT NOT NULL, ACCOUNTSORTFIELD TEXT NOT NULL, PRIMARY KEY(CATEGORYID, ACCOUNTID))"
        )

        /**
         * Seven statements. The three UNIQUE ones cover the same column pairs as those tables'
         * primary keys. The four plain ones index offline_resources and offline_accounts by ID,
         * which is not their primary key, and the custom-field tables by RESOURCE_ID or
         * ACCOUNT_ID, so lookups on those columns need not scan the whole table. IF NOT EXISTS
         * keeps a repeated run from failing on an index that is already there.
         */
        val INDICES = listOf(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_personal_category_default_fields_CATEGORY_ID_NAME ON personal_category_default_fields (CATEGORY_ID, NAME)",
            "CREATE UNIQUE INDEX IF NOT EXISTS index_personal_category_custom_fields_CATEGORY_ID_NAME ON personal_category_custom_fields (CATEGORY_ID, NAME)",
            "CREATE UNIQUE INDEX IF NOT EXISTS index_personal_accounts_CATEGORYID_ACCOUNTID ON personal_accounts (CATEGORYID, ACCOUNTID)",
            "CREATE INDEX IF NOT EXISTS index_offline_resources_ID ON offline_resources (ID)",
            "CREATE INDEX IF NOT EXISTS index_offline_resources_custom_fields_RESOURCE_ID ON offline_resources_custom_fields (RESOURCE_ID)",
            "CREATE INDEX IF NOT EXISTS index_offline_accounts_ID ON offline_accounts (ID)",
            "CREATE INDEX IF NOT EXISTS index_offline_accounts_custom_fields_ACCOUNT_ID ON offline_accounts_custom_fields (ACCOUNT_ID)"
        )
    }
}
