/*
 * Reads per-type defaults from a property's first annotation, taken as a PreferenceEntry, and
 * falls back to false, 0, 0L or an empty string when the property has no annotations.
 */
@file:JvmName("AnyPreferenceManagerKt")

package com.calvodex.pam360.preferences

import kotlin.reflect.KProperty

internal fun <R> KProperty<R>.getDefaultBoolean(): Boolean {
    return if (annotations.isEmpty()) {
        false
    } else {
        annotations.getPreferenceEntry().defaultBoolean
    }
}

internal fun <R> KProperty<R>.getDefaultInt(): Int {
    return if (annotations.isEmpty()) {
        0
    } else {
        annotations.getPreferenceEntry().defaultInt
    }
}

internal fun <R> KProperty<R>.getDefaultLong(): Long {
    return if (annotations.isEmpty()) {
        0
    } else {
        annotations.getPreferenceEntry().defaultLong
    }
}

internal fun <R> KProperty<R>.getDefaultString(): String {
    return if (annotations.isEmpty()) {
        ""
    } else {
        annotations.getPreferenceEntry().defaultString
    }
}

/**
 * Only the first element is read and cast; an empty list throws, and a first annotation of another
 * type fails the cast.
 */
internal fun <R> List<R>.getPreferenceEntry(): PreferenceEntry {
    return get(0) as PreferenceEntry
}
