package app.db

/**
 * The WHERE part of an advanced search over the offline resources (it follows
 * "FROM offline_resources"): the organisation's resources whose chosen column contains the value.
 * The column is one of the offline table's own; any other searches the resource name.
 */
object SearchQueryBuilder {
    private val COLUMNS = mapOf(
        "RESOURCENAME" to "offline_resources.RESOURCE_NAME",
        "RESOURCEDESCRIPTION" to "offline_resources.RESOURCE_DESCRIPTION",
        "RESOURCETYPE" to "offline_resources.RESOURCE_TYPE",
        "DNSNAME" to "offline_resources.DNS_NAME",
        "DEPARTMENT" to "offline_resources.DEPARTMENT",
        "LOCATION" to "offline_resources.LOCATION",
        "RESOURCEURL" to "offline_resources.RESOURCE_URL",
        "OWNERNAME" to "offline_resources.RESOURCE_OWNER",
        "ACCOUNTNAME" to "offline_accounts.ACCOUNT_NAME"
    )

    /** The columns that can be searched offline. */
    fun isSupported(searchColumn: String) = searchColumn in COLUMNS

    val columns: Set<String> get() = COLUMNS.keys

    fun build(orgId: String, searchValue: String, searchColumn: String): Pair<String, Array<Any>> {
        val column = COLUMNS[searchColumn] ?: COLUMNS.getValue("RESOURCENAME")
        val accounts = if (column.startsWith("offline_accounts.")) "LEFT JOIN offline_accounts ON offline_accounts.RESOURCE_ID = offline_resources.RESOURCE_ID\n" else ""
        val selection = "JOIN resource_group_resources ON resource_group_resources.RESOURCE_ID = offline_resources.RESOURCE_ID\n" +
            accounts + "WHERE resource_group_resources.ORG_ID = ? AND $column LIKE ?"
        return selection to arrayOf(orgId, "%$searchValue%")
    }
}
