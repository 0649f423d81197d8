/*
 * Supplies Int values to the shared preference manager, taking each property's default from
 * getDefaultInt on that property.
 */
package com.calvodex.pam360.preferences

import kotlin.reflect.KProperty

import com.google.gson.Gson as JsonMapper

/**
 * [AnyPreferenceManager] implementation for [Int]
 */

class IntPreferenceManager(gson: JsonMapper) : AnyPreferenceManager<Int>(gson) {
    override fun getDefaultValue(property: KProperty<*>): Int {
        return property.getDefaultInt()
    }
}
