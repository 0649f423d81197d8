package com.calvodex.pam360.util

/** The resource download's settings. */
object PamConstants {
    /** The server's answer when a page asks for more rows than it hands out at once. */
    const val ERROR_RESOURCE_LIMIT_REACHED = "RESOURCE_LIMIT_REACHED"

    /** The listing of all the user's resources, and the key its rows are kept under offline. */
    const val VALUE_TOTAL_RESOURCES_GROUP_FILTER_BY = "ALLMYPASSWORD"
    const val TOTAL_RESOURCES_GROUPING_KEY = "ALLMYPASSWORD"

    /** Rows asked for per page: the full batch, or the smaller one once the server has refused it. */
    fun getResourceAvailabilityLimit(full: Boolean): Int = if (full) 500 else 100
}
