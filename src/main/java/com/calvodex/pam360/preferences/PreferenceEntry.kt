package com.calvodex.pam360.preferences

/** The stored key of a preference property and its default when nothing is stored. */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class PreferenceEntry(
    val preferenceKey: String,
    val defaultBoolean: Boolean = false,
    val defaultInt: Int = 0,
    val defaultLong: Long = 0,
    val defaultString: String = ""
)
