/*
 * Holds the SQL names of the offline resource cache as compile-time constants. Table names the
 * three tables, and Column names the columns used across them. Because they are const, they can
 * appear in annotation arguments and in query strings alike.
 */
package com.calvodex.pam360.data.db

/** Table and column names of the offline cache of enterprise resources. */
object OfflineStore {
    /**
     * There are three tables: one for resources, one for their custom fields and one for resource
     * groups.
     */
    object Table {
        const val OFFLINE_RESOURCE_DETAILS = "offline_resources"
        const val OFFLINE_RESOURCE_CUSTOM_FIELD_DETAILS = "offline_resources_custom_fields"
        const val OFFLINE_RESOURCE_GROUP_DETAILS = "offline_resource_groups"
    }

    /**
     * Each value matches its own identifier exactly, so the SQL name of a column is the constant's
     * name.
     */
    object Column {
        const val ID = "ID"
        const val ORG_ID = "ORG_ID"
        const val OWNER_ID = "OWNER_ID"
        const val RESOURCE_ID = "RESOURCE_ID"
        const val RESOURCE_NAME = "RESOURCE_NAME"
        const val RESOURCE_DESCRIPTION = "RESOURCE_DESCRIPTION"
        const val RESOURCE_TYPE = "RESOURCE_TYPE"
        const val RESOURCE_URL = "RESOURCE_URL"
        const val RESOURCE_OWNER = "RESOURCE_OWNER"
        const val DNS_NAME = "DNS_NAME"
        const val DEPARTMENT = "DEPARTMENT"
        const val LOCATION = "LOCATION"
        const val PASSWORD_POLICY = "PASSWORD_POLICY"
        const val COLUMN_NAME = "COLUMN_NAME"
        const val FIELD_LABEL = "FIELD_LABEL"
        const val FIELD_TYPE = "FIELD_TYPE"
        const val FIELD_VALUE = "FIELD_VALUE"
        const val GROUP_ID = "GROUP_ID"
        const val SUB_GROUP_ID = "SUB_GROUP_ID"
        const val RESOURCE_GROUP_NAME = "RESOURCE_GROUP_NAME"
        const val RESOURCE_GROUP_DESCRIPTION = "RESOURCE_GROUP_DESCRIPTION"
        const val IS_NODE_NAME = "IS_NODE_NAME"
        const val IS_SUB_GROUP_AVAILABLE = "IS_SUB_GROUP_AVAILABLE"
    }
}
