package com.calvodex.pam360.util

/** Time values that the period and timeout settings share. */
object Constants {
    const val DAY_IN_MS = 86_400_000L

    /** Stored for a period or timeout that never ends. */
    const val NEVER_EXPIRE_TIME = -1
}

/** Whether this number reads as a Unix time in seconds (ten digits, from 2001 on). */
fun Number.isValidTimeStampInSecs(): Boolean = toLong() in 1_000_000_000L..9_999_999_999L

/**
 * The server's numeric resource type id as a type name: ids number the types in the order that
 * [ResourceType] lists them (the server stand-in numbers them the same way).
 */
fun String.getServerTypeFromTypeId(): String? = toIntOrNull()?.let { ResourceType.entries.getOrNull(it) }?.resourceName

fun String.toResourceType(): ResourceType? = ResourceType.entries.find { it.resourceName == this }
